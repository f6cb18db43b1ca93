/*
 * Receives an int code, a message text and a second int value.
 */
package com.velronia.callbacks;

public interface ResponseListener {
	public void onResponse(int code, String message, int returned);
}
