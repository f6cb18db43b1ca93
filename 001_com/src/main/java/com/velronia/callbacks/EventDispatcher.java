/*
 * Receives events as an int code plus an untyped payload; the four TYPE constants give codes 1
 * through 4.
 */
package com.velronia.callbacks;

public interface EventDispatcher {

	public static final int TYPE_CLOSE							= 4;

	public static final int TYPE_DATA							= 2;

	public static final int TYPE_ERROR							= 3;
	
	public static final int TYPE_OPEN							= 1;
	
	public void dispatch(int event, Object data);
	
}
