package com.velronia.store;

/**
 * Implemented by a class to check whether the key-value pair added to the store are 
 *    valid per its application criteria
 */
public interface ValueChecker {

	/**
	 * Checks the validity of key & value pair  
	 * @return null if the pair is valid, message describing the reason of failure otherwise 
	 */
	public String check ( String key, String value) ; 

}
