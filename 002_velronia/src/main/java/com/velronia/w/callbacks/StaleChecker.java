package com.velronia.w.callbacks;

/**
 * The isStale() method tells whether the specified object is stale with
 * respect to the given modification time.
 */
public interface StaleChecker {

	public boolean isStale(String file, long lastModified);
}
