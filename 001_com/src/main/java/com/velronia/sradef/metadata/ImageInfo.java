/*
 * Gives the width, height and file size of an image file, reading its header lazily the first time
 * one of them is asked for. Negative sentinel constants mark values that are not yet read,
 * missing, unsupported or failed, and the text getters turn them into fixed messages. readHeader
 * is the only place the file is opened; the getters call it while their value is still UNKNOWN.
 */
package com.velronia.sradef.metadata;

import com.velronia.util.FileUtils2;
import com.velronia.common.util.ImageHeaderReader;
import com.velronia.core.log.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import unnamed.StringDecoder;

public class ImageInfo {

	private String path;
	/**
	 * Width and height start as UNKNOWN, and the constructor sets size to UNKNOWN too, so the
	 * first getter call triggers readHeader.
	 */
	private int width = UNKNOWN;
	private int height = UNKNOWN;
	private long size;
	private String mimeType;
	private String format;
	
	/**
	 * Sentinels are all negative, so any real size, width or height is zero or more.
	 */
	public static final int UNSUPPORTED = -4;
	public static final int MISSING = -3;
    public static final int UNKNOWN = -2;
    public static final int FAILED = -1;
	
	public int getWidth() {
		// If the header was read but not valid, the value stays UNKNOWN and every later call opens
		// the file again.
		if (this.width == UNKNOWN) readHeader();
		return this.width;
	}
	
	public int getHeight() {
		if (this.height == UNKNOWN) readHeader();
		return this.height;
	}
	
	
	/**
	 * Setting a dimension by hand skips the lazy read; setting it to UNKNOWN makes the next getter
	 * read again.
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	public String getDimensions(int approxArea) {
		// Returns the dimensions, scaled down to about approxArea. If width or height is unknown,
		// this function will return an empty string
		
		String result = "";
		int h = getHeight(); // height
		int w = getWidth(); // width
		// Zero or any sentinel leaves the result empty.
		if ((h <= 0) || (w <= 0)) {
			
		} else  {

			result =  new StringBuilder(StringDecoder.decode("")).append(h).append(StringDecoder.decode("")).append(w).append(StringDecoder.decode("")).toString();
			
			// Return the dimension that is computed instead
			if (approxArea > 0) {
				// Example: for a 100 by 50 image and approxArea 10000, the area 5000 is smaller,
				// so the actual size is returned.
				if (h * w < approxArea) {
					// the image is smaller than the given size - so display the actual size
					return result;
				} else {
					// Scale both sides down by the ratio of the actual area to approxArea
					double k =  (double) (h * w)/ approxArea;
					result = new StringBuilder(StringDecoder.decode("")).append((int)(h/k)).append(StringDecoder.decode("")).append((int)(w/k)).append(StringDecoder.decode("")).toString();
				}
				
			}
		}
		return result;
	}
	
	public long getSize() {
		if (this.size == UNKNOWN) readHeader();
		return this.size;
	}

	public void setFormat(String format) {
		this.format  = format;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getPath() {
		return this.path;
	}

	public String getWidthText() {
		String result = "";
		// getWidth runs first, so the header is read before the field is compared against the
		// sentinels.
		if ((getWidth() == UNSUPPORTED) || (this.width == MISSING) || (this.width == UNKNOWN)) {
			result = StringDecoder.decode("");
		} else if (this.width == FAILED)  {
			result = StringDecoder.decode("");
		} else {
			result = "" + this.width + StringDecoder.decode("");
		}
		return result;
		
	}
	
	/**
	 * Sets all three values from the file: MISSING if it does not exist, UNSUPPORTED dimensions
	 * with the real length if the extension does not match, the header values if the header is
	 * valid, and FAILED if opening or reading throws.
	 */
	private void readHeader() {
	
		File f = new File(this.path);
		if (!f.exists()) {
			this.height = MISSING;
			this.width = MISSING;
			this.size = MISSING;
			return;
		}

		// First check the extension
		if (f.getName().toLowerCase().endsWith(StringDecoder.decode("")) 
			|| f.getName().toLowerCase().endsWith(StringDecoder.decode("")) 
			|| f.getName().toLowerCase().endsWith(StringDecoder.decode("")) 
			|| f.getName().toLowerCase().endsWith(StringDecoder.decode("")) 
			|| f.getName().toLowerCase().endsWith(StringDecoder.decode(""))) {
			
		} else {
			this.height = UNSUPPORTED;
			this.width = UNSUPPORTED;
			this.size = f.length();
			return;
		}
		
		

		ImageHeaderReader d = new ImageHeaderReader();
		FileInputStream fis;
		try {
			fis = new FileInputStream(f);
			d.read(fis);
			// On an invalid header nothing is assigned, so the values keep their previous state.
			if (d.isValid()) {
				this.height = d.getHeight();
				this.width = d.getWidth();
				this.size = f.length();
			}
			fis.close();
			
		} catch (FileNotFoundException e1) {
			Logger2.log(30000, this, StringDecoder.decode("") + this.path + StringDecoder.decode("") + e1.getMessage());
			this.height = FAILED;
			this.width = FAILED;
			this.size = FAILED;
			
		} catch (Exception e) {
			Logger2.log(40000, this, StringDecoder.decode("") + this.path + StringDecoder.decode("") + e.getMessage());
			this.height = FAILED;
			this.width = FAILED;
			this.size = FAILED;
		}

	}

	public String getHeightText() {
		
		String result = "";
		// getHeight runs first so that a pending header read happens before the sentinel checks.
		if ((getHeight() == UNSUPPORTED) || (this.height == MISSING) || (this.height == UNKNOWN)) {
			result = StringDecoder.decode("");
			
		} else if (this.height == FAILED)  {
			result = StringDecoder.decode("");
			
		} else {
			result = "" + this.height + StringDecoder.decode("");
		}
		return result;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setWidth(int width) {
		this.width = width;
		
	}

	public void setSize(long size) {
		this.size = size;
		
	}

	public void setPath(String path) {
		this.path = path;
		
	}

	public ImageInfo(String path) {
		super();
		this.size = UNKNOWN;
		this.path = path;
	}
	
	public String getSizeText() {

		// Size has no lazy getter path of its own here, so the read is triggered explicitly before
		// the checks.
		if (this.size == UNKNOWN) readHeader();
		
		String sizeText = "";
		if ((this.size == UNSUPPORTED) || (this.size == MISSING) || (this.size == UNKNOWN)) {
			sizeText = StringDecoder.decode("");
		} else if (this.size == FAILED)  {
			sizeText = StringDecoder.decode("");
		} else {
			// Only zero or positive sizes reach the formatter.
			sizeText = FileUtils2.formatSize(this.size);
		}
		
		return sizeText;
	}
	
	public String getFileName() {
		String fileName = (new File(this.path)).getName();
		return fileName;
	}

	public String getFormat() {
		return this.format;
	}

}
