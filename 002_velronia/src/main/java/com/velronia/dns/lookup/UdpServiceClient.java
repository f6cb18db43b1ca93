/*
 * Exchanges single datagrams with simple UDP services through the inherited socket: sendToPort
 * sends an empty datagram to a host and port, and receive returns the payload of the next
 * datagram.
 */
package com.velronia.dns.lookup;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

public final class UdpServiceClient extends AbstractDatagramEndpoint {

	public static final int SYSTAT_PORT = 11;
	public static final int CHARGEN_PORT = 19;
	public static final int ECHO_PORT = 19;
	public static final int NETSTAT_PORT = 15;
	public static final int QOTD_PORT = 17;
	
	private DatagramPacket replyPacket;
	private byte[] receiveBuffer = new byte[512];
	private DatagramPacket receivePacket;

	public UdpServiceClient() {

		this.receivePacket = new DatagramPacket(receiveBuffer, 512);
		this.replyPacket = new DatagramPacket(new byte[0], 0);
	}

	public byte[] receive() throws IOException {

		this.socket.receive(this.receivePacket);
		
		int bytes = this.receivePacket.getLength();
		// Copies only the received length out of the shared 512-byte buffer, so the caller's array
		// is its own and the next receive can reuse the buffer; longer datagrams are cut to 512
		// bytes.
		byte[] message = new byte[bytes];
		System.arraycopy(this.receiveBuffer, 0, message, 0, bytes);
	
		return message;
	}
	
	public void sendToDefaultPort(InetAddress majorHost) throws IOException {
		
		this.sendToPort(majorHost, ECHO_PORT);
	}

	public void sendToPort(InetAddress majorHost, int port) throws IOException {
	
		this.replyPacket.setAddress(majorHost);
		this.replyPacket.setPort(port);
		// Sends a zero-length payload; the packet is reused, so its address and port are set on
		// each call.
		this.socket.send(this.replyPacket);
	}
}
