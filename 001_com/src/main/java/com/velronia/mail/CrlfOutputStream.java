/*
 * Rewrites each bare \r, bare \n or \r\n pair as a single \r\n on the wrapped stream and passes
 * all other bytes through unchanged. Both write paths share lineState, so a \r that ends one call
 * and a \n that starts the next still give one line break. terminateLine appends a break only when
 * the last byte written was ordinary content.
 */
package com.velronia.mail;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public
/**
 * Converts <code>\r</code> or <code>\n</code> occurrences to <code>\r\n</code>.
 */
class CrlfOutputStream extends FilterOutputStream 
{
	protected boolean atLineStart = true;
	/**
	 * Holds the class of the last byte seen. It starts as STATE_LF, so a leading \n still produces
	 * a break and terminateLine on an empty stream writes nothing.
	 */
	protected int lineState = 2;
	
	protected static final int STATE_OTHER = 0;
	protected static final int STATE_CR = 1;
	protected static final int STATE_LF = 2;
	
	public CrlfOutputStream(OutputStream out) 
	{
		super(out);
	}
	
	public void write(int c) throws IOException 
	{
		switch (c) 
		{
			case '\r':
			    out.write('\r');
				out.write('\n');
				lineState = STATE_CR;
				atLineStart = true;
				break;
			
			case '\n':
				// A '\n' directly after '\r' was already written as part of "\r\n"
				if (lineState != STATE_CR) 
				{
				    out.write('\r');
				    out.write('\n');
				    atLineStart = true ;
				}
				lineState = STATE_LF;
			    break;
			
			default:
			    out.write(c);
			    lineState = STATE_OTHER;
			    atLineStart = false;
			    break;
		}
	}
	
	/**
	 * Ends the current line. For example, after "abc" the state is STATE_OTHER and \r\n is
	 * appended, but after "abc\n" nothing is added. Setting STATE_CR means a \n that follows is
	 * swallowed as part of this break.
	 */
	public void terminateLine() throws IOException 
	{
		if (lineState == STATE_OTHER) 
		{
			out.write('\r');
			out.write('\n');
			lineState = STATE_CR;
		}
	}
	
	protected void writeRaw(byte[]  buffer, int offset, int length) 
	                                       throws IOException 
	{
		out.write(buffer, offset, length);
	}
	
	public synchronized void write(byte[] buffer, int offset, int length) throws IOException 
	{
		int linestart = offset;
		
		// Copies each run of ordinary bytes with one writeRaw call just before its break. For
		// example, "a\r\nb" emits "a" and then \r\n, skips the \n because the state is STATE_CR,
		// and leaves "b" pending when the loop ends.
		for (int i = offset; i < offset + length; i++) 
		{
			switch ((char)buffer[i]) 
			{
			    case '\r':
				    writeRaw(buffer, linestart, (i - linestart));
				    out.write('\r');
				    out.write('\n');
				    atLineStart = true;
				    linestart = i + 1;
				    lineState = STATE_CR;
				    break;
				
				case '\n':
					if (lineState != STATE_CR) 
					{
					    writeRaw(buffer, linestart, (i - linestart));
					    out.write('\r');
					    out.write('\n');
					    atLineStart = true;
					}
					linestart = i + 1;	
					lineState = STATE_LF;
				    break;
				
			    default:
				    lineState = STATE_OTHER;
				    break;
			}

		}
		
		// Flushes the trailing run that had no line break after it, such as the "b" above.
		if ((offset + length) > linestart) 
		{
			writeRaw(buffer, linestart, (offset + length) - linestart);
			atLineStart = false;
		}
	}
}
