/*
 * Receives either a code with a message text, or two int codes.
 */
package com.velronia.callbacks;

public interface StatusListener {
	public void notifyMessage(int code, String message);
	public void notifyCode(int code, int statCode);
}
