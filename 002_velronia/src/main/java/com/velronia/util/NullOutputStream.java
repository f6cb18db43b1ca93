package com.velronia.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Empty output stream that does nothing with what is written to it.
 */
public class NullOutputStream extends OutputStream{
	/**
	* Received the byte(s) and does nothing with them 
	* 
	* @param  b         An integer value representing a byte
	*/
	@Override
	public void write(int b) throws IOException {
	}
	
	/**
	 * Received the byte buffer and does nothing with it 
	 * 
	 */
	@Override
	public void write(byte[] buffer) {
	}
	

	/**
	* Received the buffered byte buffer and does nothing with it 
	* 
	 */
	@Override
	public void write(byte[] buffer, int offset, int length) {
	}             
}
