package com.velronia.w.callbacks;

/**
 * Generic action to be performed.
 */
public interface VoidAction {

	public void perform();
}
