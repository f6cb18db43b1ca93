package com.velronia.transfer;

import com.velronia.common.callbacks.SocketHandlerFactory;
import com.velronia.w.callbacks.VoidAction;

import java.net.Socket;

public class HandlerFactory implements SocketHandlerFactory {

	@Override
	public VoidAction handleSocket (Socket socket) {
		return new FileTransferHandler(socket);
	}

}
