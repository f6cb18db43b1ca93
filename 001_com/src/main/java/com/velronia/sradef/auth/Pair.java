package com.velronia.sradef.auth;

import java.io.Serializable;

/**
 * 
 * <b>Description</b> - 
 * 
 * Represents a simple name and value pair.
 * 
**/
public class Pair implements Serializable {
	
	static final long SERIAL_VERSION = 1280645236677248143L;

	/** Name for this pair */
	public String key;

	/** Value for this pair */
	public String value;

	/**
	 * Creates a new name and value pair object
	 */
	public Pair() {
	}

}
