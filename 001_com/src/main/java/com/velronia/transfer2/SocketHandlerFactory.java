package com.velronia.transfer2;

import com.velronia.callbacks.Action;

import java.net.Socket;

/**
 * Creates a {@link FileTransferHandler} for every accepted client socket.
 */
public class SocketHandlerFactory implements com.velronia.callbacks.SocketHandlerFactory {

	@Override
	public Action accept(Socket clientSocket) {
		return new FileTransferHandler(clientSocket);
	}

}
