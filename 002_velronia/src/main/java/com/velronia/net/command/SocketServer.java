/*
 * Accepts TCP connections on a background thread and hands each one to a factory. start, bindPort
 * or bindAddress open the ServerSocket and then launch acceptLoop. The loop gives every accepted
 * socket a five-minute read timeout, asks the factory for a VoidAction and calls perform on it.
 * stop sets the stopped flag, closes the server socket to break a blocked accept, and interrupts
 * the accept thread, so the loop exits on the resulting IOException or at its next interrupt
 * check.
 */
package com.velronia.net.command;

import com.velronia.w.callbacks.SocketHandler;

import com.velronia.w.callbacks.VoidAction;
import com.velronia.perflog.PerfLog;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import unnamed.StringDecoder;

public class SocketServer {
	public final int DEFAULT_PORT = 32786;

	protected SocketHandler handlerFactory;
	protected ServerSocket serverSocket;
	/**
	 * Checked by the accept loop on each pass and on accept errors; set only by stop.
	 */
	protected boolean stopped;

	// ---------------------------------------------------------------------

	public void bindAddress(int port, InetAddress localAddress)
			throws IOException {

		try {
			// Allows a backlog of 50 pending connections on the given local address; a bind
			// failure propagates to the caller and no accept thread starts.
			serverSocket = new ServerSocket(port, 50, localAddress);
		} catch (IOException e) {
			throw e;
		}

		startAcceptThread();

	}

	// ---------------------------------------------------------------------
	public SocketServer(SocketHandler handlerFactory) {
		stopped = false;
		serverSocket = null;
		this.handlerFactory = handlerFactory;
	}

	// ---------------------------------------------------------------------
	protected String getName() {
		return StringDecoder.decode("");
	}

	// ---------------------------------------------------------------------
	public void start(int port) {
		try {
			// Unlike bindPort, failures are logged here; a port already in use ends the process,
			// while other failures still start the accept thread, which logs and returns when
			// serverSocket is still null.
			serverSocket = new ServerSocket(port);
		} catch (IOException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
			if (e instanceof BindException) {
				PerfLog.logAt(50000, this, StringDecoder.decode(""));
				System.exit(0);
				return;
			}
		}
		startAcceptThread();
	}

	// ---------------------------------------------------------------------
	private void acceptLoop() {

		// Server could not get started
		if (serverSocket == null) {
			PerfLog.logAt(40000, this, StringDecoder.decode(""));
			return;
		}

		Socket conn = null;
		PerfLog.logAt(20000, this, getName() + StringDecoder.decode(""));
		while (!stopped) {
			conn = null;
			// Thread.interrupted clears the flag while checking it, so an interrupt from stop is
			// seen once here and ends the loop.
			if (Thread.interrupted()) {
				PerfLog.logAt(20000, this, StringDecoder.decode(""));
				break;
			}
			try {
				conn = serverSocket.accept();
				conn.setSoTimeout(5 * 60 * 1000);
			} catch (IOException e) {

				// An accept failure while running is logged and retried; after stop closes the
				// socket, the same failure ends the loop.
				if (!stopped) {
					PerfLog.logAt(20000, this, StringDecoder.decode("") + e.getMessage());
					continue; // As long as not stopped, keep accepting
				} 
				// Stopping
				else {
					break;
				}
			} catch (Exception e) {
				// Any other exception is logged, and the loop goes back to accepting.
				PerfLog.logAt(20000, this, StringDecoder.decode("") + getName() + StringDecoder.decode("") + e.getMessage());
				continue;
			}

			// Got the connection. Open it up
			VoidAction handler = handlerFactory.handleSocket(conn);
			// The next accept waits until perform returns.
			handler.perform();

		} // End of while loop
		PerfLog.logAt(20000, this, getName() + StringDecoder.decode(""));
	}

	// ---------------------------------------------------------------------
	public void stop() {
		stopped = true;
		// Closing the socket makes a pending accept throw, which the loop treats as a stop because
		// stopped is already true.
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				PerfLog.logAt(20000, this, StringDecoder.decode("") + getName() + StringDecoder.decode(""));
			}
		}

		if (acceptThread != null) {
			acceptThread.interrupt();
		}

	}

	// ---------------------------------------------------------------------

	public void bindPort(int port) throws IOException {

		try {
			serverSocket = new ServerSocket(port);
		} catch (IOException e) {
			throw e;
		}

		startAcceptThread();
	}

	// ---------------------------------------------------------------------
	private void startAcceptThread() {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		};

		// Only the latest thread is kept, so stop interrupts only the loop started last.
		acceptThread = new Thread(run);
		acceptThread.start();
	}

	// ---------------------------------------------------------------------
	private Thread acceptThread;

}
