/*
 * Holds a char array with start, end and length; the constructor replaces the default eight-slot
 * array with the one passed in.
 */
package com.velronia.dom;

public class CharChunk {
	int start, end;
	int length;
	char[] chars = new char[ 8 ];
	
	public CharChunk( int start, int end, int len, char[] chars ) {
		this.start = start;
		this.end   = end;
		this.length = len;
		this.chars = chars;
	}

}
