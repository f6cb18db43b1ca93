/*
 * Receives a single long file-size value through reportSize.
 */
package com.velronia.callbacks;

public interface LongListener {
	public void reportSize(long fileSize);
}
