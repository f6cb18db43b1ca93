/*
 * Receives a range given as minimum and maximum long values.
 */
package com.velronia.callbacks;

public interface RangeListener {
	public void reportRange(long minimum, long maximum);
}
