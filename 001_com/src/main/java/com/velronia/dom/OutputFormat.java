package com.velronia.dom;

/**
 * The output settings a markup writer follows.
 */
public interface OutputFormat {

	/**
	 * The character encoding of the output.
	 */
	String getEncoding();
}
