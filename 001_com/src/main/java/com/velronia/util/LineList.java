/*
 * Splits a string into lines once at construction and serves them by index.
 */
package com.velronia.util;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;

public class LineList {
	ArrayList<String> lines = new ArrayList<String>();
		
	public String getLine( int i ) {
		return lines.get(i);
	}
	
	public int lineCount() {
		return lines.size();
	}
	private void splitLines( String body ) {
		LineNumberReader lnr = new LineNumberReader(new StringReader(body));
		String line;
		try {
			// readLine accepts \n, \r or \r\n endings, so a trailing ending adds no empty last
			// line and an empty body gives zero lines.
			while( (line=lnr.readLine()) != null ) {
				lines.add( line );
			}
		} catch (IOException e) {
		}
	}
	
	public LineList( String body ) {
		splitLines( body );
	}
}
