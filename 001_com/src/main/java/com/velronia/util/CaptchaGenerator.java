/*
 * Draws a 100x30 image of five random digits over grey noise lines and keeps the digit string as
 * the expected answer. generateCaptchaImage fills the background and draws four noise polylines.
 * For each digit it then picks a font with createRandomFont and draws the digit either upright or
 * rotated with drawRotatedString. The answer field is set only once the image is complete, so
 * getAnswer returns the digits of this instance's latest image until setAnswer replaces them.
 */
package com.velronia.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.security.SecureRandom;
import java.util.Vector;

import strings.StringDecoder;

public class CaptchaGenerator {
	private static final SecureRandom RANDOM = new SecureRandom ();
	private String answer = null;
	
	/**
	 * Creates a randomly chosen font
	 */
	public Font createRandomFont(){
		Vector fontCollection = new Vector (10);
		fontCollection.add (new Font (StringDecoder.decode (""), Font.BOLD,20));
		fontCollection.add (new Font (StringDecoder.decode (""), Font.BOLD,16));
		fontCollection.add (new Font (StringDecoder.decode (""), Font.BOLD,16));
		fontCollection.add (new Font (StringDecoder.decode (""), Font.BOLD,16));
		fontCollection.add (new Font (StringDecoder.decode (""), Font.BOLD | Font.ITALIC, 18));
		fontCollection.add (new Font (StringDecoder.decode (""), Font.BOLD,20));
		fontCollection.add (new Font (StringDecoder.decode (""), Font.ITALIC,16));
		fontCollection.add (new Font (StringDecoder.decode (""), Font.BOLD,18));
		fontCollection.add (new Font (StringDecoder.decode (""), Font.BOLD | Font.ITALIC, 18));
		fontCollection.add (new Font (StringDecoder.decode (""), Font.ITALIC,20));

		// Rounding a value in [0,1) times size-1 gives an index from 0 to 9, but the end indices
		// get half the range of the middle ones: 0 is chosen only for values below 0.5/9.
		return (Font) fontCollection.get ((int) Math.round(Math.random()*(fontCollection.size () - 1)));
	}

	public String getAnswer () { return answer; }
	
	public BufferedImage generateCaptchaImage(){
		BufferedImage bufferimg = new BufferedImage(100, 30, BufferedImage.TYPE_INT_RGB);
		StringBuffer buf = new StringBuffer (10);
		Graphics2D g =bufferimg.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 100, 30);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,	RenderingHints.VALUE_ANTIALIAS_ON) ;

		for(int i=1;i<5;i++)
			drawNoiseLines (g); 

		int rotate = 0;
		String answerString = "";
		int x      = 0;
		int y      = 20;
		for(int i=1;i<=5;i++){
			String randomNumber = randomDigit (); 
			g.setColor(Color.black);
			g.setFont(createRandomFont());
			int w = g.getFontMetrics().stringWidth (randomNumber);
			
			// Rounding a value in [0,1) gives 0 or 1 with about equal odds. On 1, the digit starts
			// at x+10-w/2 so it sits centered in its 20-pixel cell, and it is turned
			// counterclockwise by up to 30 degrees around that point.
			rotate = (int)Math.round(Math.random()*1);
			if (rotate == 1){ 
				drawRotatedString (randomNumber, g, x+10-w/2,20 , Math.toRadians((double)-this.randomAngle())); 
			}else{
				g.drawString(randomNumber,x,y);
			}
			buf.append (randomNumber);
			// Each digit moves 20 pixels right, so the five digits start at x = 0, 20, 40, 60 and
			// 80 within the 100-pixel width.
			x += 20;
		}
		this.answer = buf.toString (); 
		return bufferimg;	
	}

	public String randomDigit() {
		double number =((RANDOM.nextDouble())*9);   
		return String.valueOf(Math.round(number));
	}

	public void drawNoiseLines (Graphics2D g) {
		int x[] = new int[10];
		int y[] = new int[10];
		for(int i=0; i<x.length; i++){
			x[i] = (int)Math.round(Math.random()*100);
			y[i] = (int)Math.round(Math.random()*30);
		}
		g.setStroke(new BasicStroke((float)1));
		g.setColor(Color.lightGray); 
		g.drawPolyline(x, y, 10);
	}

	public int randomAngle() { 
		return (int) Math.abs(Math.round(Math.random()*30));
	}
	
	public void setAnswer (String ans) { answer = ans; }

	private void drawRotatedString (String str, Graphics2D g, float x, float y, double angle) {
		AffineTransform saveAT = g.getTransform();
		AffineTransform rotateAT = new AffineTransform();
		rotateAT = AffineTransform.getRotateInstance(angle,x,y);
		g.transform(rotateAT);
		g.drawString(str,x,y);
		g.setTransform(saveAT);
	}

}
