/*
 * Draws an oval outline on a 1x1 ARGB image and writes it to the stream; any write failure is
 * silently ignored.
 */
package com.velronia.chart;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import unnamed.StringDecoder;

public class BlankImageProbe {
	public static void writeBlankImage ( OutputStream out) {
		// New ARGB pixels start fully transparent.
		BufferedImage bi = new BufferedImage ( 1, 1, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		try {
			g.drawOval(0, 0, 1, 1);
			ImageIO.write(bi, StringDecoder.decode(""), out);
		} catch (IOException e1) {
			// Do nothing 
		}

	}
}
