package com.velronia.delta;

/**
 * An interface supporting an <code>onProgress(int i)</code> method, typically
 * used for reporting progress of an event.
 */
public interface IntListener {
	/**
	 * Called to signify progress.
	 * 
	 * @param i
	 *            an integer value indicating progress.
	 */
	public void onProgress(int i);
}
