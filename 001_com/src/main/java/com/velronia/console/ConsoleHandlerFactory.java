/*
 * Creates a new console session for each accepted socket and returns it as the action to run.
 */
package com.velronia.console;

import com.velronia.callbacks.Action;
import com.velronia.callbacks.SocketHandlerFactory;

import java.net.Socket;

public class ConsoleHandlerFactory implements SocketHandlerFactory {

	@Override
	public Action accept(Socket socket) {
		
		return new ConsoleSession(socket);
	}

	
}
