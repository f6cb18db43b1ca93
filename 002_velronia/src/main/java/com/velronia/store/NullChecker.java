/*
 * Accepts every key-value pair by always returning null.
 */
package com.velronia.store;

public class NullChecker implements ValueChecker {

	public String check(String key, String value) {
		
		// Checks nothing 
		return null ; 
	}
}
