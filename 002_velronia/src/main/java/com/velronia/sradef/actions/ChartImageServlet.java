/*
 * Draws a pie chart from request parameters and streams it as the response body, all from within
 * the handler's access check. checkAccess reads a value list, an optional color list and optional
 * width and height. It pairs each value with a color to build one PieSlice per value, then passes
 * the slices and a bounds rectangle to PieChartRenderer.writePng on the response stream. If the
 * value parameter is absent, writeBlankImage sends a 1x1 ARGB image instead, and every path
 * returns true.
 */
package com.velronia.sradef.actions;

import com.velronia.chart.PieChartRenderer;
import com.velronia.chart.PieSlice;
import com.velronia.color.ColorUtil;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.auth.BaseHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import unnamed.StringDecoder;

public class ChartImageServlet extends BaseHandler {
	/**
	 * Write errors here are only logged, so the caller still returns true.
	 */
	private void writeBlankImage() {
		BufferedImage bi = new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		try {
			g.drawLine(1, 1, 1, 1);
			OutputStream out = response.getOutputStream();
			ImageIO.write(bi, StringDecoder.decode(""), out); 
		} catch (IOException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
		}
		
	}
	@Override
	public boolean checkAccess() {
		String values = request.getParameter("");
		String colorsStr = request.getParameter(StringDecoder.decode(""));
		String widthStr = request.getParameter(StringDecoder.decode(""));
		String heightStr = request.getParameter(StringDecoder.decode(""));
		
		// Without values there are no slices to build, so a placeholder image is sent and parsing
		// stops.
		if (values == null) {
			writeBlankImage();
			return true;
		}
		
		String [] vv = values.split(StringDecoder.decode(""));
		
		PieSlice[] ps = new PieSlice[vv.length];
		
		
		String [] cc = null;
		Color [] colorsList = null;
		ColorUtil colorUtils = new ColorUtil();
		// Try to get the colors
		if (colorsStr == null || colorsStr.isEmpty() || colorsStr.indexOf(',') == -1) { // No color or a single color given
			String tempColor = StringDecoder.decode("");
			if (colorsStr != null && !colorsStr.isEmpty()) {
				tempColor = colorsStr;
			}
			colorsList = new Color [vv.length];
			for (int i = 0; i < vv.length; i++) {
				if (i == 0) {
					colorsList[i] = colorUtils.fromHex(tempColor);
				} else {
					colorsList[i] = colorUtils.shade(colorsList[i - 1], 0.8f, true);
				}
			}
		} else {
			// With a list, colors map to slices by position.
			cc = colorsStr.split(StringDecoder.decode(""));
			colorsList = new Color [cc.length];
			for (int i = 0;  i < cc.length; i++) {
				colorsList[i] = colorUtils.fromHex(cc[i]);
			}
		}
		for (int i = 0; i < vv.length; i++) {
			String vv0 = vv[i];
			Color c = colorsList[i];
			PieSlice pie0 = new PieSlice(Double.parseDouble(vv0), c);
			ps[i] = pie0;
		}
		

		if (widthStr == null) {
			widthStr = StringDecoder.decode("");
		}

		if (heightStr == null) {
			heightStr = StringDecoder.decode("");
		}
		
		PieChartRenderer r = new PieChartRenderer();
		
		// The rectangle sits at origin 0,0, and 250 is the fallback passed to parseIntOrDefault
		// for each dimension.
		Rectangle bounds = new Rectangle(FileUtils2.parseIntOrDefault(widthStr, 250), FileUtils2.parseIntOrDefault(heightStr, 250));
		
		try {
			OutputStream out = response.getOutputStream();
			r.writePng(bounds, ps, out);
			out.flush();

		} catch (IOException e) {
			PerfLog.logAt(20000, this, StringDecoder.decode("") + e.getMessage());
		}
		
		
		
		return true;
	}
}
