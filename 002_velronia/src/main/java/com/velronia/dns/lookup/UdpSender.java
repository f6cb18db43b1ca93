/*
 * Sends datagrams through the socket field inherited from AbstractDatagramEndpoint, by default to
 * DEFAULT_PORT.
 */
package com.velronia.dns.lookup;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

public class UdpSender extends AbstractDatagramEndpoint {
	public static final int DEFAULT_PORT = 9;
	/**
	 * One packet is reused, and each send overwrites its data, length, address and port.
	 */
	DatagramPacket packet = new DatagramPacket(new byte[0], 0);
	
	public void send(byte[] data, int offset, InetAddress addr) throws IOException {
		// The offset argument is passed on as the packet length.
		send(data, offset, addr, DEFAULT_PORT);
	}

	public void send(byte[] data, InetAddress addr) throws IOException {
		send(data, data.length, addr, DEFAULT_PORT);
	}

	/**
	 * length must be no more than data.length, or DatagramPacket.setLength throws
	 * IllegalArgumentException before anything is sent.
	 */
	public void send(byte[] data, int length, InetAddress addr, int port) throws IOException {
		packet.setData(data);
		packet.setLength(length);
		packet.setAddress(addr);
		packet.setPort(port);
		socket.send(packet);
	}
}
