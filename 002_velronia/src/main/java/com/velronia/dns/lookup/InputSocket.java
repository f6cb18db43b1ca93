/*
 * Adds input-stream access to OutputSocket, and its constructor stores ECHO_PORT in
 * connectTimeout, so the one-argument connect methods reach port 7.
 */
package com.velronia.dns.lookup;

import java.io.InputStream;

public final class InputSocket extends OutputSocket {
	public final static int ECHO_PORT = 7;	
	
	/**
	 * Returns the socket's input stream.
	 */
	public InputStream getInputStream(){
		return inputStream;
	}
	
	public InputSocket(){
		setConnectTimeout(ECHO_PORT);
	}
}
