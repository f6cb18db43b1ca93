package com.velronia.transfer;

import com.velronia.perflog.PerfLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class UdpServer {

	protected int port;

	protected int receiveBufferSize = 65488;

	protected DatagramSocket socket = null;

	protected ShutdownHandler handler;

	/**
	 * Listener for remote commands, started on request.
	 */
	protected RemoteHandler relay;

	protected boolean running;

	protected Thread listener;

	/**
	 * Constructs the UdpServer. It takes the port number to listen on and a
	 * class to pass received packets for processing.
	 */
	public UdpServer(int port, ShutdownHandler handler) {
		this.port = port;
		this.handler = handler;
	}

	public void close() {
		socket.close();

		if (relay != null) {
			relay.stop();
		}

	}

	private void receiveLoop() {

		PerfLog.logAt(20000, this, unnamed.A.j("") + port);
		while (running) {

			byte[] buffer = new byte[receiveBufferSize];
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

			try {
				socket.receive(packet);
				handler.handlePacket(socket, packet);
			} catch (IOException ex) {

				PerfLog.logAt(20000, this, unnamed.A.j("") + port + unnamed.A.j("") + ex.getMessage());

				// We set running to false. Without this, we'll end up looping
				// indefinitely
				// because when we close the connection, we get this exception
				// and the loop
				// continues processing. We need to take action to shutdown the
				// loop when we
				// get this exception.
				running = false;
			}
		}
	}

	/**
	 * Starts listening. Watch the {@link #running} variable.
	 */
	public void start(boolean startRelay) throws IOException {

		SlotManager.getInstance();

		// Start the remote listener in the background
		if (startRelay) {
			relay = new RemoteHandler(handler.getResponder());
			relay.bindPort(port);
		}

		socket = new DatagramSocket(port);

		// Start the receive loop
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				Thread.currentThread().setName(unnamed.A.j("") + port);

				receiveLoop();

			}
		};

		running = true;
		listener = new Thread(runner);
		listener.start();

	}

}
