package com.velronia.w.callbacks;

import java.net.Socket;

/**
 * An implementation of this class is responsible for processing requests on a
 * socket. The return type is an action related to the processed request.
 */
public interface SocketHandler {

	/**
	 * A connection has been detected on the specified socket.
	 */
	public VoidAction handleSocket(Socket socketIn);
}
