/*
 * Declares one boolean check over a long value, a long start and an int prefix.
 */
package com.velronia.http;

public interface RangeChecker {
	
	public boolean check( long ipToCheck, long ipStart, int prefix ) ;
}
