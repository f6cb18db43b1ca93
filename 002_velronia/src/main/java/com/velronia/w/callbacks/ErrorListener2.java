package com.velronia.w.callbacks;

/**
 * Error listener implementation supports error messages as well as error codes.
 */
public interface ErrorListener2 {

	public void onMessage(int level, String message);

	public void onCode(int level, int errorCode);
}
