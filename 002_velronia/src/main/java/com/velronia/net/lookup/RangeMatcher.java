/*
 * Declares one boolean check over two long bounds and an int counter.
 */
package com.velronia.net.lookup;

public interface RangeMatcher {
	public boolean matches(long lowerRange, long upperRange, int counter);

}
