package com.velronia.archive2;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class StringDataOutput extends DataOutputStream {

	public StringDataOutput(OutputStream arg0) {
		super(arg0);		
	}
	
	/**
	 * writeUTF() stores the length of the string in two bytes, which limits the length
	 * of the string it can write. This method writes the string as UTF-8 bytes
	 * preceded by an int holding their count.
	 * @param s
	 * @throws IOException
	 */
	public void writeString(String s) throws IOException {
		
		byte [] data;
		try {
			data = s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			// Not likely; can fall back on default encoding if this problem arises
			data = s.getBytes();
		}
		writeInt(data.length);
		write(data);		
	}	



}
