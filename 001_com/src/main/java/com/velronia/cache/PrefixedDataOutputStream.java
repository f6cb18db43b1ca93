package com.velronia.cache;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * DataOutputStream with a convenience method that writes a string as its
 * byte length followed by its UTF-8 bytes.
 */
public class PrefixedDataOutputStream extends DataOutputStream
{
	public PrefixedDataOutputStream(OutputStream out) {
		super(out);
	}

	/**
	 * Writes the specified String out to the target stream. 
	 * The UTF-8 character encoding is used for this conversion.
	 * 
	 * An Integer is written to the stream to identify the size
	 * of the target string.
	 * 
	 * @throws IOException
	 */
	public void writeString(String target) throws IOException {
		byte []b = null;
		try {
			b = target.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			b = target.getBytes();
		}

		writeInt(b.length);
		this.write(b);
	}
}
