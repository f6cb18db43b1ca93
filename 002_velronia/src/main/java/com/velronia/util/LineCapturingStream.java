/*
 * Forwards every byte written to a wrapped stream while remembering the most recent complete line.
 * Bytes collect in a buffer until a newline arrives. The buffer is then decoded as UTF-8, trimmed
 * into the last line and replaced with a fresh buffer.
 */
package com.velronia.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class LineCapturingStream extends OutputStream {

	private OutputStream target = null;
	
	private String lastLine = null;
	
	private ByteArrayOutputStream lineBuffer = null;
	
	private boolean closed = false;
	
	public boolean isClosed() {
		
		return closed;
	}

	public String getLastLine () {

		// Returns an empty string until the first newline has been written, and a trailing partial
		// line is not reported.
		if (lastLine == null) {

			return "";

		} else {

			return lastLine;
		
		}
	}
	
	/**
	 * Constructs a stream that forwards all output to the target stream,
	 * while capturing the last line of output.
	 * 
	 * @param out
	 */
	public LineCapturingStream (OutputStream out) {
		
		target = out;
		
		lineBuffer = new ByteArrayOutputStream();
	}
	
	@Override
	public void close () {

		closed = true;
		
		// A null target is allowed and closing it is skipped, and an IOException from the target
		// is swallowed.
		if (target != null) {
			
			try {

				target.close();
				
			} catch (IOException e) {

			}
		}
	}
	
	@Override
	public void write (int b) throws IOException {
		
		// The newline is kept out of the line buffer but is still forwarded to the target below.
		if (b == (int)'\n') {

			try {
				
				lastLine = new String(lineBuffer.toByteArray(), "UTF-8").trim();
			
			} catch (UnsupportedEncodingException e) {
			
				lastLine = new String(lineBuffer.toByteArray()).trim();
			}
			
			// Now reset the buffer
			lineBuffer = new ByteArrayOutputStream();
			
		} else {
			
			lineBuffer.write(b);
		}
		
		if (target != null ) {
			
			target.write(b);
		}
	}
}
