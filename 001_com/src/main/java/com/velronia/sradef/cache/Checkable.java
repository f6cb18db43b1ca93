package com.velronia.sradef.cache;

/**
 * Implemented by classes that report whether they are valid.
 */
public interface Checkable {

	/**
	 * 
	 * @return true if valid, false otherwise
	 */
	boolean isValid();
}
