package com.velronia.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads the width and height of an image from its header, without decoding the pixels.
 */
public class ImageHeaderReader {

	private int width = -1;
	private int height = -1;

	public void read(InputStream in) throws IOException {
		width = -1;
		height = -1;
		ImageInputStream iis = ImageIO.createImageInputStream(in);
		if (iis == null) {
			return;
		}
		try {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
			if (readers.hasNext()) {
				ImageReader reader = readers.next();
				try {
					reader.setInput(iis);
					width = reader.getWidth(0);
					height = reader.getHeight(0);
				} finally {
					reader.dispose();
				}
			}
		} finally {
			iis.close();
		}
	}

	public boolean isValid() {
		return width > 0 && height > 0;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
