/*
 * Declares one callback, run2, that takes no arguments and returns nothing.
 */
package com.velronia.callbacks;

public interface Action {
	public void run2();
}
