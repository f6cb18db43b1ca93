package com.velronia.core.log;

/**
 * A minimalist text output interface.
 *
 */
public interface TextSink 
{
	public void write(String s);
}
