package com.velronia.callbacks;

import java.net.Socket;

public interface SocketHandlerFactory {
	/**
	 * 
	 * @param socket
	 * @return the action that handles the supplied socket
	 */
	public Action accept(Socket socket);
}
