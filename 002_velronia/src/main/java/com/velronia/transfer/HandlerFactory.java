package com.velronia.transfer;

import com.velronia.w.callbacks.SocketHandler;
import com.velronia.w.callbacks.VoidAction;

import java.net.Socket;

public class HandlerFactory implements SocketHandler {

	@Override
	public VoidAction handleSocket (Socket socket) {
		return new FileTransferHandler(socket);
	}

}
