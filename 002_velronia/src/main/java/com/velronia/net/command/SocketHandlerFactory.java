package com.velronia.net.command;

import com.velronia.core.callbacks.HandlerFactory;
import com.velronia.w.callbacks.VoidAction;

import java.net.Socket;

public class SocketHandlerFactory implements HandlerFactory {

	@Override
	public VoidAction handleSocket(Socket socket) {
		return new ClientSession(socket);
	}

}
