package com.velronia.transfer;

import com.velronia.w.callbacks.SocketHandler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * A server side handler that listens for shutdown message.
 */
public interface ShutdownHandler {

	SocketHandler getResponder();

	/**
	 * Magic command that can be sent from a client to a server to signal that server
	 * should shutdown.
	 */
	public static final String TERMINATE_MESSAGE = "__TerminateServerPlease_";

	/**
	 * Handles a received datagram packet.
	 */
	void handlePacket(DatagramSocket ds, DatagramPacket dp)
			throws IOException;
}
