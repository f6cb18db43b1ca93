package com.velronia.archive2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.StringDecoder;

public class StringDataInput extends DataInputStream {
	
	public StringDataInput(InputStream arg0) {
		super(arg0);
	}
		
	/**
	 * Reads a string written as an int length followed by its UTF-8 bytes.
	 * Lengths above 5 MB are rejected.
	 * @return A string
	 * @throws IOException
	 */
	public String readString() throws IOException {
		int len = readInt();
		if (len > 1024L*1024L*5) {
			throw new IOException(StringDecoder.decode("")+len);
		}
		byte [] data = new byte[len];
		readFully(data, 0, len);
		return new String(data, "UTF-8");
	}	

}
