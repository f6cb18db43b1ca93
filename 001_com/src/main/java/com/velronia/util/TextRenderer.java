/*
 * Prints text as character art. printText draws the string with anti-aliasing into a 200 by 32
 * pixel RGB image and writes the image to a temporary file. It then scans each pixel row and maps
 * every pixel to one of three characters, printing each non-blank row through
 * FileUtils.formatLine.
 */
package com.velronia.util;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import unnamed.StringDecoder;

/**
 * Takes a string as command line argument and renders it in text
 *
 */
public class TextRenderer {

	/**
	 * With no argument a default text is rendered; any Throwable is reported on standard output
	 * with its message and class name.
	 */
	public static void main (String args[]) {

		try {
			if (args.length > 0)
				printText (args [0]);
			else
				printText (StringDecoder.decode(""));
		} catch (Throwable t) {
			System .out .println (StringDecoder.decode("") + t.getMessage () + StringDecoder.decode("") + t .getClass () .getName ());
		}

	}

	public static void printText (String text) {

		try {

			int FONT_SIZE = 20;
			int fontheight = 32;
			int fontwidth = 200;
			String fontString = StringDecoder.decode("");

			BufferedImage bi = null;
			bi = new BufferedImage(fontwidth, fontheight, BufferedImage.TYPE_INT_RGB);
			Graphics g = bi.getGraphics();
			g.setFont(new Font(fontString, Font.PLAIN, FONT_SIZE));

			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			// The baseline at y=24 leaves room for ascenders in the 32-pixel height; anything past
			// 200 pixels wide is clipped.
			g2d.drawString(text, 6, 24);


			//Create a temporary file for the image
			TempFileManager  r = TempFileManager.getInstance();			
			File fn = r.newTempFile();
			ImageIO .write (bi, StringDecoder.decode(""), fn);

			//Convert the pixels to characters row by row
			for (int i = 0; i < fontheight; i++) {
				StringBuilder sb = new StringBuilder();
				for (int j = 0; j < fontwidth; j++) {
					// getRGB returns packed ARGB, so -16777216 is opaque black, the untouched
					// background of a new TYPE_INT_RGB image, and -1 is opaque white. Anti-aliased
					// edge pixels fall through to the third character.
					sb.append(bi.getRGB(j, i) == -16777216 ? StringDecoder.decode("")
							: bi.getRGB(j, i) == -1 ? StringDecoder.decode("") : StringDecoder.decode(""));
				}
				// Rows that trim to empty are not printed.
				if (sb.toString().trim().isEmpty())
					continue;
				String line = sb.toString();
				System.out.println(FileUtils.formatLine(line));
			}

			fn.delete();
		} catch (Throwable t) {
			System.err.println (t.getMessage ());
		}
	}

}
