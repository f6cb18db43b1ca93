/*
 * Listens on a server socket and hands each accepted connection to a handler made by the given
 * factory. Each start method opens the socket and then starts one thread running the accept loop;
 * stop sets the stopped flag, closes the socket to unblock accept, and interrupts that thread. The
 * stopped flag and serverSocket are shared between the caller's thread and the accept thread.
 */
package com.velronia.console;

import com.velronia.callbacks.Action;
import com.velronia.callbacks.SocketHandlerFactory;
import com.velronia.core.log.Logger2;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import unnamed.StringDecoder;

/**
 * A basic socket server that hands each accepted connection to a handler
 */
public class SocketServer {
	public final int port = 32786;
	/**
	 * <code>stopped</code> is set to <code>true</code> by <code>stop()</code> to end the accept loop
	 */
	protected boolean stopped = false;
	protected ServerSocket serverSocket = null;
	protected SocketHandlerFactory factory;
	protected Thread serverThread;
	/**
	 * Returns at once when no socket was opened, as happens when startOnPort fails with an error
	 * other than BindException.
	 */
	private void acceptLoop() {
		if ( serverSocket == null) {
			Logger2.log( 40000, this, StringDecoder.m("") );  // $NON-NLS-1$
			return;
		}
		Logger2.log( 20000, this, getLogPrefix() + StringDecoder.m("") );  // $NON-NLS-1$
		while ( !stopped) {
			if ( Thread.interrupted()) {
				Logger2.log( 20000, this, StringDecoder.m("") ); // $NON-NLS-1$
				break;
			}
			Socket socket = null;
			try {
				socket = serverSocket.accept();
				// Accepted sockets get a five-minute read timeout, 300000 ms, before being passed
				// on.
				socket.setSoTimeout( 300000);
			} catch (IOException e) {
				// After stop closes the socket, accept throws; with stopped set, the error goes
				// unlogged and the loop condition ends the loop.
				if ( !stopped)
					Logger2.log( 20000, this, StringDecoder.m("") + e.getMessage());  // $NON-NLS-1$
				continue;
			} catch (Exception e) {
				Logger2.log( 20000, this, StringDecoder.m("") + getLogPrefix() + StringDecoder.m("") + e.getMessage());  // $NON-NLS-1$  $NON-NLS-2$
				continue;
			}
			// run2 runs on the accept thread, so a handler that does not start its own thread
			// holds up further accepts.
			Action handler = factory.accept(socket);
			handler.run2();
		}

		Logger2.log( 20000, this, getLogPrefix() + StringDecoder.m("") ); // $NON-NLS-1$
	}

	/**
	 * Binds to the given address with a backlog of 50; an error reaches the caller and no thread
	 * starts.
	 */
	public void startOnAddress( int port, InetAddress address) throws IOException {
		try {
			serverSocket = new ServerSocket( port, 50, address);
		} catch (IOException e) {
			throw e;
		}
		startThread();
	}

	public void startOnPort( int port) {
		try {
			serverSocket = new ServerSocket( port);
		} catch (IOException e) {
			Logger2.log( 40000, this, e.getMessage(), e);
			// A BindException, raised when the port cannot be bound, logs and ends the whole JVM
			// with status 0; other errors are only logged and the thread still starts, with
			// serverSocket null or left as before.
			if  (e instanceof BindException) {
				Logger2.log( 50000, this, StringDecoder.m(""));
				System.exit(0);
				return;
			}
		}
		startThread();
	}

	public void stop() {
		// The flag is set before the socket is closed so the accept loop treats the resulting
		// exception as a shutdown.
		stopped = true;
		if ( serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				Logger2.log( 20000, this, StringDecoder.m("") + getLogPrefix() + StringDecoder.m("") ); // $NON-NLS-1$  $NON-NLS-2$
			}
		}
		if ( serverThread != null) {
			serverThread.interrupt();
		}
	}

	protected String getLogPrefix() {
		return StringDecoder.m(""); //$NON-NLS-1$
	}

	public SocketServer( SocketHandlerFactory factory2) {
		stopped = false;
		this.factory = factory2;
	}

	public void startServer(int port) throws IOException {
		try {
			serverSocket = new ServerSocket(port);
		} catch (IOException e) {
			throw e;
		}
		startThread();
	}
	private void startThread() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		};
		serverThread = new Thread( r);
		serverThread.start();
	}

}
