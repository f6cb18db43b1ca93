package com.velronia.delta;

/**
 * An interface that has a method for reporting a range of integers back to
 * the owner.
 */
public interface IntTripleListener {
	public void onRange(int start, int end, int total);
}
