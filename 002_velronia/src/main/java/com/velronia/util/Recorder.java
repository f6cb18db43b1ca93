/*
 * Takes entries of key, value, epoch, type and flags, and reports size and length.
 */
package com.velronia.util;

public interface Recorder {

	public void add (String key, String value, String epoch, int type, byte flags);
	
	public int size ();
	
	public void append (String key, String value, String epoch, int type, byte flags);

	public int length ();
}
