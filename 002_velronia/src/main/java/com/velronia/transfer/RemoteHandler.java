package com.velronia.transfer;

import com.velronia.common.callbacks.SocketHandlerFactory;
import com.velronia.net.command.SocketServer;

public class RemoteHandler extends SocketServer {

	/**
	 * Creates the server
	 */
	public RemoteHandler(SocketHandlerFactory handler) {
		super(handler);
	}

	@Override
	public String getName() {
		return unnamed.A.j("");
	}
}
