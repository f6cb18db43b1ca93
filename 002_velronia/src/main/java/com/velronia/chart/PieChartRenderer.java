/*
 * Renders slices as a filled pie into an ARGB image the size of the rectangle and writes it to a
 * stream. writePng creates the image, and drawSlices sums all values and fills one arc per slice.
 * It then calls the drawOverlay hook, which subclasses may override, and the insets shrink the
 * pie's bounds.
 */
package com.velronia.chart;

import com.velronia.perflog.PerfLog;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import unnamed.StringDecoder;

/**
 * Creates a pie chart image based on a dataset 
 */
public class PieChartRenderer {

	private static final String LOG_TAG = "PieChart" ; 
	
	/**
	 * widthInset and heightInset properties allow you to leave some space at the right and bottom of the graph for label etc. 
	 */
	protected int heightInset = 0, widthInset = 0; 
	

	public PieChartRenderer ( ) {
	}

	
	protected void drawOverlay ( Graphics2D graphic, Rectangle r) {
	}
	
	protected void drawSlices ( Graphics2D g, Rectangle r, PieSlice[] slices) {
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		
		double total = 0.0 ; 
		for ( int i=0; i<slices.length; i++) {
			total += slices[i].value ; 
		}
		double sum = 0.0, count = 0 ; 
		for ( int i=0; i<slices.length; i++) {
			// Angles are truncated to int, so gaps can appear: values 1 and 6 (total 7) give arcs
			// 51 and 308 starting at 0 and 51, leaving one degree unfilled.
			int startAngle = (int) ((sum * 360) / total) ; ; 
			int arcAngle =  (int) ( (slices[i].value * 360) / total ) ; 
			g.setColor( slices[i].color);                                                
			g.fillArc ( r.x, r.y, r.width - widthInset , r.height - heightInset, startAngle, arcAngle);
			sum += slices[i].value; 
		}
		drawOverlay ( g, r) ; 
	}
	
	public boolean writePng ( Rectangle r, PieSlice[] dataset, OutputStream out) {
		
		BufferedImage bufImg = new BufferedImage ( r.width, r.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bufImg.createGraphics();
		try {
			drawSlices ( g, r, dataset);
			ImageIO.write(bufImg, StringDecoder.decode(""), out);
			return true; 
		} catch (IOException e1) {
			// Write failures are logged and reported as false.
			PerfLog.logAt( 10000,  LOG_TAG, StringDecoder.decode("") + e1.getMessage());
		}
		return false; 
	}
}
