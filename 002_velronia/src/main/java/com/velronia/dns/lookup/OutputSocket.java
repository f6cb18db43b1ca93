/*
 * Exposes the cached output stream, and its constructor stores DISCARD_PORT in connectTimeout,
 * which the one-argument connect calls use as the port.
 */
package com.velronia.dns.lookup;

import java.io.OutputStream;

public class OutputSocket extends AbstractSocket {
	
	public final static int DISCARD_PORT = 9;
	
	public OutputStream getOutputStream(){
		return outputStream;
	}

	public OutputSocket(){
		setConnectTimeout(DISCARD_PORT);
	}
}
