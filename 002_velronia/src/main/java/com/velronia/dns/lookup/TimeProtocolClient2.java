/*
 * Asks a TIME server for the current time over UDP: queryTime sends a one-byte datagram through
 * the inherited socket, waits for a four-byte reply and reads it as seconds since 1900, and
 * getDate and getTime turn that count into a Date by moving the base to 1970. Both buffers are
 * reused on every call.
 */
package com.velronia.dns.lookup;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.Date;

/**
 * TIME Protocol (RFC 868) client based on UDP.
 */
public final class TimeProtocolClient2 extends AbstractDatagramEndpoint {

	public static final int TIME_PORT = 37;
	/** Seconds between 1900-01-01 and 1970-01-01. */
	public static final long SECONDS_1900_TO_1970 = 2208988800L;

	private byte[] requestBuffer = new byte[1];
	private byte[] responseBuffer ;
	
	public TimeProtocolClient2() {
	
		this.responseBuffer = new byte[4];
	}

	public Date getDate(InetAddress endpointHost, int port) throws IOException {

		// Subtracts the 1900 to 1970 offset and scales to milliseconds; a reply of 2208988800
		// gives Date(0), the start of 1970.
		return new Date((this.queryTime(endpointHost, port) - 2208988800L) * 1000L);
	}

	public Date getTime(InetAddress endpointHost) throws IOException {
	
		return new Date((this.queryTimeSeconds(endpointHost) - 2208988800L) * 1000L);
	}
	
	public long queryTimeSeconds(InetAddress endpointHost) throws IOException {
	
		return this.queryTime(endpointHost, TIME_PORT);
	}
	
	public long queryTime(InetAddress endpointHost, int portNumber) throws IOException {

		DatagramPacket data = new DatagramPacket(this.requestBuffer, this.requestBuffer.length, endpointHost, portNumber);
		DatagramPacket echo = new DatagramPacket(this.responseBuffer, this.responseBuffer.length);

		this.socket.send(data);
		// Blocks until a reply arrives; only its first four bytes fit in responseBuffer.
		this.socket.receive(echo);

		// the reply is a 32-bit unsigned big-endian number of seconds
		long s = 0;
		// Each shift yields an int that turns negative when its top bit is set, and widening to
		// long would extend that sign, so the mask keeps only the low 32 bits; bytes 0x83 0xAA
		// 0x7E 0x80 give 2208988800.
		long d = (long) (((responseBuffer[0] & 0xff) << 24) & 0xFFFFFFFFL);
		d |= (long) (((responseBuffer[1] & 0xff) << 16) & 0xFFFFFFFFL);
		d |= (long) (((responseBuffer[2] & 0xff) << 8) & 0xFFFFFFFFL);
		d |= (long) (((responseBuffer[3] & 0xff)) & 0xFFFFFFFFL);
		
		return s | d;
	}
}
