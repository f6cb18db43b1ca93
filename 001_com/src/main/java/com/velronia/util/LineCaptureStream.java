package com.velronia.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class LineCaptureStream extends OutputStream {
	public LineCaptureStream (OutputStream stream) {
		this.target = stream;
		buffer		= new ByteArrayOutputStream ();
	}

	private ByteArrayOutputStream buffer = null;
	private String lastLine				 = null;
	private OutputStream target			 = null;
	private boolean closed				 = false;

	public boolean isClosed () { return closed; }
	
	/**
	 * The last line that was written (w/o the new line/carriage return characters). A call to this
	 * will always return a string (and not null), a blank string in some cases
	 */
	public String getLastLine () { 
		if (lastLine == null) return "";
		return lastLine;
	}

	/**
	 * Closes the stream supplied in the constructor
	 */
	@Override
	public void close () {
		closed = true;
		if (target != null) try {
			target.close ();
		} catch (IOException io) {
			// ignored
		}
	}


	@Override
	public void write (int b) throws IOException {
		if (b == '\n') {
			try {
				lastLine = new String (buffer.toByteArray (), "UTF-8").trim ();					
			} catch (UnsupportedEncodingException ex) {									
				lastLine = new String (buffer.toByteArray ()).trim ();
			}
			buffer   = new ByteArrayOutputStream (); 
		} else {
			buffer.write (b);
		}		
		if (target != null) target.write (b);
	}
}
