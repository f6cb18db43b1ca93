package com.velronia.dns.lookup;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

/**
 * A simple UDP client for the daytime protocol, which returns the date and time. A one-byte datagram is sent, and a
 * datagram with the date and time is returned. Note, the string returned includes the final new line as the data is
 * not converted. Port 13.
 * 
 */
public final class DaytimeClient extends AbstractDatagramEndpoint {
	private byte[] requestBuffer = new byte[1];
	private byte[] receiveBuffer;

	/**
	 * Default time port as defined in rfc 867 <code>DAYTIME_PORT</code>
	 */
	public static final int DAYTIME_PORT = 13;

	/**
	 * Sends a datagram to the daytime service at the given host and port and returns the reply.
	 */
	public String query(InetAddress host, int port) throws IOException {

		DatagramPacket sendPacket = new DatagramPacket(requestBuffer, requestBuffer.length, host, port);
		DatagramPacket receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
		socket.send(sendPacket);
		socket.receive(receivePacket);
		return new String(receivePacket.getData(), 0, receivePacket.getLength());
	}

	/**
	 * Sends a packet to the daytime service listening on port 13 at the host and returns the reply.
	 */
	public String query(InetAddress host) throws IOException {

		return query(host, DAYTIME_PORT);
	}

	/**
	 * Constructs a new DaytimeClient with a 256-byte receive buffer.
	 */
	public DaytimeClient() {

		receiveBuffer = new byte[256];
	}
}
