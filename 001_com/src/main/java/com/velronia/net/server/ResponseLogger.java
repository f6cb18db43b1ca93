/*
 * Declares a callback that receives text messages at two levels, info and debug.
 */
package com.velronia.net.server;

public interface ResponseLogger {
	public void logInfo(String string);
	public void logDebug(String string);

}
