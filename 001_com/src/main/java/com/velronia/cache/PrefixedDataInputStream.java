/*
 * Reads strings stored as a four-byte length followed by that many UTF-8 bytes, as writeString
 * produces.
 */
package com.velronia.cache;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PrefixedDataInputStream extends DataInputStream
{
	public PrefixedDataInputStream(InputStream in)
	{		
		super(in);
	}
	
	public String readString() throws IOException
	{
		int len = this.readInt();
		// Reject strings larger than 5 MB
		if (len > 1024*1024*5) {
			throw new IOException("" + len);
		}
		byte []b = new byte[len];
		// readFully waits for all len bytes and throws EOFException if the stream ends first.
		readFully(b, 0, len);
		return new String(b, "UTF-8");
	}
}
