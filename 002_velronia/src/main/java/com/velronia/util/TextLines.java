package com.velronia.util;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * Used to break a string into multiple lines for output rendering.
 */

public class TextLines {

	ArrayList<String> lines = new ArrayList<String>();

	/**
	 * Constructor
	 */
	public TextLines(String text){
		parseLines(text);
	}

	public String getLine(int whichLine){
		return lines.get(whichLine);
	}

	public int getLineCount(){
		return lines.size();
	}

	/**
	 * Loop through each line and add it to the array remove all \n
	 */
	private void parseLines(String text){
		String line = null;
		LineNumberReader lnr = new LineNumberReader(new StringReader(text));
		try {
			while ((line = lnr.readLine())!= null)
				lines.add(line);
			} catch (IOException e){
				// stop at the first read error; lines read so far are kept
			}
	}

}
