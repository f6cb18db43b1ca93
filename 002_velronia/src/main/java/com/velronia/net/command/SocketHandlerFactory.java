/*
 * Produces a ClientSession as the per-connection action for each socket the server hands over.
 */
package com.velronia.net.command;

import com.velronia.w.callbacks.SocketHandler;

import com.velronia.w.callbacks.VoidAction;

import java.net.Socket;

public class SocketHandlerFactory implements SocketHandler {

	@Override
	public VoidAction handleSocket(Socket socket) {
		return new ClientSession(socket);
	}

}
