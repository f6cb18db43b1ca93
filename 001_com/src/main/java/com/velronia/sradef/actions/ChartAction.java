/*
 * Renders a pie chart as a PNG straight into the servlet response, driven by request parameters
 * for percentages, colors, width and height. process falls back to sendBlankImage when no
 * percentages arrive. Otherwise it builds one color per percentage, either from an explicit list
 * or by repeated shading of one base color. It then pairs each percentage with its color as a
 * PieSlice and hands the slices and a size rectangle to PieChartRenderer.writePng.
 */
package com.velronia.sradef.actions;

import com.velronia.chart.PieChartRenderer;
import com.velronia.chart.PieSlice;
import com.velronia.color.ColorUtil;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.auth.AbstractPage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;

import unnamed.StringDecoder;

public class ChartAction extends AbstractPage{

	/**
	 * Writes a 1x1 ARGB image, whose pixel starts fully transparent, so an image request still
	 * gets an image body; an IOException is only logged.
	 */
	private void sendBlankImage(){
		Graphics2D g;
        BufferedImage bimg;
        bimg = new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB);
        g = bimg.createGraphics();
        try{
	    	g.drawLine(1, 1, 1, 1);
	        ServletOutputStream out = response.getOutputStream();
	      	ImageIO.write(bimg, StringDecoder.m(""), out);
        }catch (IOException e){
    		Logger2.log(40000,this,StringDecoder.m("")+e.getMessage());
        }
	}

	@Override
	public boolean process(){
		final String PERCENTAGES        = "";
		final String COLORS             = StringDecoder.m("");
		final String WIDTH              = StringDecoder.m("");
		final String HEIGHT             = StringDecoder.m("");

		// Collect values of all parameters from the request. If the values are
		// missing, send a dummy image

		String values = request.getParameter(PERCENTAGES);
		String colors = request.getParameter(COLORS);
		String width = request.getParameter(WIDTH);
		String height = request.getParameter(HEIGHT);

		if (values == null){
			// Send a dummy file
			sendBlankImage();
			return true;
		}

		// Divide the percentages
		String [] percentValues = values.split(StringDecoder.m(""));

		// Decide on the color
		ColorUtil cUtil = new ColorUtil();
		Color [] colorCodes;
		// The explicit list is taken only when it contains a comma, so a single color with no
		// comma falls through to the shading branch; entries are matched to slices by index.
		if ( colors != null && !colors.isEmpty() && colors.indexOf(',') != -1){

			// Split the colors
			String [] colorList = colors.split(StringDecoder.m(""));
			colorCodes = new Color[colorList.length];
			for(int i=0; i<colorList.length; i++){
				colorCodes[i] = cUtil.fromHex(colorList[i]);
			}

		}else{


			if ( colors == null || colors.isEmpty())
				colors =  StringDecoder.m("");

			// Now shade each of the percentValues
			colorCodes = new Color[percentValues.length];
			// Example: three percentages with base color c give c, shade(c, 0.8), then shade of
			// that result, each color derived from the previous one rather than from c.
			for(int i=0; i<percentValues.length; i++){
				if ( i==0 ){
					// First percent value has full color
					colorCodes[i] = cUtil.fromHex(colors);
				}else{
					// next color is a shade of the previous one
					colorCodes[i] = cUtil.shade(colorCodes[i-1], (float) 0.8, true);
				}
			}
		}
		// Each entry goes through Double.parseDouble, so a non-numeric entry throws
		// NumberFormatException out of process before anything is written.
		PieSlice [] slices = new PieSlice[percentValues.length];
		for( int i=0; i<percentValues.length; i++){
			String temp = percentValues[i];
			PieSlice slice = new PieSlice(Double.parseDouble(temp), colorCodes[i]);
			slices[i] = slice;
		}


		if (width == null)
			width = StringDecoder.m("");
		if ( height == null)
			height = StringDecoder.m("");

		PieChartRenderer chart = new PieChartRenderer();
		// The rectangle sits at origin 0,0; both sizes pass through FileUtils2.toInt with 250 as
		// its second argument.
		Rectangle rect = new Rectangle(FileUtils2.toInt(width,250), FileUtils2.toInt(height, 250));

		// A write failure is logged and process still reports the request as handled, so the
		// client may get a partial image.
		try{
			OutputStream out = response.getOutputStream();
			chart.writePng(rect, slices, out );
			out.flush();
		}catch(IOException e){
			Logger2.log(20000,this,StringDecoder.m("")+e.getMessage());
		}

		return true;
	}
}
