/*
 * Builds a byte pattern of lines, each holding its line number repeated, cut to length and ending
 * in 0x5f; writeTo stores that pattern in a file.
 */
package com.velronia.transfer2;

import unnamed.StringDecoder;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class PageDataWriter {
	public byte[] buildPattern(short charsPerLine, int totalChars) {
		// For charsPerLine 10 and totalChars 25 there are 3 lines of 10, 10 and 5 bytes, 25 bytes
		// in all.
		int totalLines = blockCount(charsPerLine, totalChars);

		ByteArrayOutputStream out = new ByteArrayOutputStream();

	    for(int i = 1; i <= totalLines; ++i) {
	        StringBuffer sb = new StringBuffer();

	        // Repeats until the text is longer than charsPerLine, so the copy below truncates
	        // rather than pads.
	        do {
	        	sb.append(i).append(StringDecoder.decode(""));
	        } while(sb.length() <= charsPerLine);

	        // the last line only holds the remainder when the total is not a multiple of the line length
	        int chars = i == totalLines && totalChars % charsPerLine > 0 ? totalChars % charsPerLine : charsPerLine;

	        byte[] temp = Arrays.copyOf(sb.toString().getBytes(), chars);
	        try {
	        	// The last byte of every line, including a short final one, is replaced by 0x5f.
	        	temp[temp.length - 1] = 0x5f;
		        out.write(temp);
	        } catch (IOException e) {
	        	System.out.println(StringDecoder.decode("") + e.getMessage());
	        }
	    }

		return out.toByteArray();
	}

	public void writeTo(File file, short charsPerLine, int totalChars) {
		try {
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
			out.write(buildPattern(charsPerLine, totalChars));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private int blockCount(short charsPerLine, int totalChars) {
		return totalChars / charsPerLine + (totalChars % charsPerLine == 0 ? 0 : 1);
	}
}
