package com.velronia.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends one datagram and waits for the answer.
 */
public class UdpClient {

	private int timeout = 5000;

	/** how long to wait for an answer, in milliseconds */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Sends the request to the host and port and reads the answer into the response buffer.
	 * @return the length of the answer
	 * @throws java.net.SocketTimeoutException when no answer comes in time
	 */
	public int exchange(InetAddress host, int port, byte[] request, byte[] response) throws IOException {
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.setSoTimeout(timeout);
			socket.send(new DatagramPacket(request, request.length, host, port));
			DatagramPacket answer = new DatagramPacket(response, response.length);
			socket.receive(answer);
			return answer.getLength();
		}
	}

	public int send(InetAddress host, int port, byte[] request, byte[] response) throws IOException {
		return exchange(host, port, request, response);
	}

	public int sendAndReceive(InetAddress host, int port, byte[] request, byte[] response) throws IOException {
		return exchange(host, port, request, response);
	}
}
