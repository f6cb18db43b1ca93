/*
 * Runs a blocking socket server that accepts one connection at a time, receives its transfer
 * through SocketTransfer into a stream that discards the data, and then closes the connection.
 * sendFile is the client side: it connects and sends one file. I/O errors are printed; in serve,
 * an error ends the accept loop and the finally block closes the server socket.
 */
package com.velronia.transfer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import unnamed.PUASCompiledAt;

public class TransferEndpoint {

	public void serve(final int port) {
		ServerSocket serverSocket = null;
		try {
			serverSocket = new ServerSocket(port);
			System.out.println(PUASCompiledAt.j("") + port + PUASCompiledAt.j(""));

			while (true) {
				Socket socket = serverSocket.accept();
				System.out.println(PUASCompiledAt.j("") + socket.getInetAddress());
				OutputStream os = OutputStream.nullOutputStream();
				new SocketTransfer(socket).receive(os);
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (serverSocket != null) {
				try {
					serverSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// As client
	public void sendFile(String serverAddress, int port, File file) {
		try {
			Socket socket = new Socket(serverAddress, port);
			System.out.println(PUASCompiledAt.j(""));
			new SocketTransfer(socket).sendFile(file);
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
