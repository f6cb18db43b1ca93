/*
 * Keeps every byte written through its three write methods in an in-memory ByteArrayOutputStream.
 * getBytes returns them later as a single array.
 */
package com.velronia.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * Collects everything written to it in an in-memory buffer.
 */

public class CapturingOutputStream extends ServletOutputStream{

	ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	

	/**
	 * Always returns false, but the write methods ignore this and append regardless.
	 */
	public boolean isReady() {
		return false;
	}

	public void setWriteListener(WriteListener arg0) {
		
	}

	public void write(byte[] b) throws IOException {
		buffer.write(b);
		
	}
	
	/**
	 * Closing a ByteArrayOutputStream has no effect, so getBytes still returns the captured data
	 * after close.
	 */
	public void close() throws IOException {
		buffer.close();
	}
	
	/**
	 * Returns a fresh copy of all bytes written so far.
	 */
	public byte[] getBytes(){
		return buffer.toByteArray();
	}

	@Override
	public void write(byte[] b, int off, int len) {
		buffer.write(b, off, len);
	}

	@Override
	public void write(int b) throws IOException {
		buffer.write(b);
	}

}
