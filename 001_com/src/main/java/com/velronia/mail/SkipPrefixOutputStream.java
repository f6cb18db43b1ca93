/*
 * Discards bytes until a decoded marker sequence has been seen, then passes everything after it
 * straight to the wrapped stream. matching and matchIndex carry the search across calls, so the
 * marker may be split between writes.
 */
package com.velronia.mail;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import unnamed.StringDecoder;

public
/**
 * Skips the initial portion of our output before the
 * valid characters are written to the underlying stream.
 */
class SkipPrefixOutputStream extends FilterOutputStream
{
	boolean matching = true;
	byte[] marker = StringDecoder.decode("").getBytes();
	int matchIndex = 0;
	
	public SkipPrefixOutputStream(OutputStream out) 
	{
		super(out);
	}

	public void write(int b) throws IOException 
	{
		if (!matching)
		{
			out.write(b);
			return ;
		}
		
		if (marker[matchIndex] != b)
		{
			matchIndex = 0;
			return;
		}

		matchIndex++;
		if (matchIndex == marker.length)
			matching = false;
	}

	public void write(byte[] buffer, int offset, int length) throws IOException 
	{
		if (!matching)
		{
			out.write(buffer, offset, length);
			return ;
		}
		
		for (int i = offset; i < offset + length; i++) 
		{
			if (buffer[i] == marker[matchIndex])
			{
				matchIndex++;
				if (matchIndex == marker.length)
				{
					matching = false;
					// Only the bytes after the marker's last byte are forwarded. For example, with
					// a 3-byte marker ending at i = 5 in a 10-byte buffer at offset 0, it forwards
					// 10 - 5 - 1 = 4 bytes starting at index 6.
					if (offset + length - i - 1 > 0) 
					{
					    out.write(buffer, i + 1, offset + length - i - 1);
					}
					
					break;
				}
			}
			else
				matchIndex = 0;
		}
	}
}
