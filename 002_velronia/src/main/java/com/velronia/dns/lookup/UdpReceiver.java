package com.velronia.dns.lookup;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

/**
 * A UDP client for the echo service: sends datagrams to the echo port and receives the replies.
 */
public final class UdpReceiver extends UdpSender {

	/**
	 * The default echo port <code>ECHO_PORT</code>
	 * 
	 */
	public static final int ECHO_PORT = 7;

	// Packet reused for receiving
	private DatagramPacket packet2 = new DatagramPacket(new byte[0], 0);

	/**
	 * Receives a packet of at most length bytes into the buffer and returns the number of bytes received.
	 * 
	 * @exception IOException
	 *                         if an <code>IOException </code> occurred
	 */
	public int receiveInto(byte[] b, int length) throws IOException {
		packet2.setData(b);
		packet2.setLength(length);
		socket.receive(packet2);
		return packet2.getLength();
	}

	/**
	 * Sends the first length bytes of data to the host on the ECHO port
	 * 
	 */
	@Override
	public void send(byte[] data, int length, InetAddress host) throws IOException {
		send(data, length, host, ECHO_PORT);
	}

	/**
	 * Receives a packet into the whole buffer.
	 * 
	 * @exception IOException
	 *                         if an <code>IOException </code> occurred
	 */
	public int receiveInto(byte b[]) throws IOException {
		return receiveInto(b, b.length);
	}

	/**
	 * Sends a packet to the endpoint on the ECHO port
	 * 
	 * @exception IOException
	 *                         if an <code>IOException </code> occurred
	 */
	@Override
	public void send(byte[] data, InetAddress host) throws IOException {
		send(data, data.length, host, ECHO_PORT);
	}

}
