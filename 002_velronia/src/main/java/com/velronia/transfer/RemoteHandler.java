package com.velronia.transfer;

import com.velronia.w.callbacks.SocketHandler;
import com.velronia.net.command.SocketServer;

public class RemoteHandler extends SocketServer {

	/**
	 * Creates the server
	 */
	public RemoteHandler(SocketHandler handler) {
		super(handler);
	}

	@Override
	public String getName() {
		return unnamed.A.j("");
	}
}
