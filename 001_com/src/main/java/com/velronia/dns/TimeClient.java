/*
 * Reads a time-protocol reply over UDP by sending a one-byte request through the inherited socket
 * and reading the four-byte reply as an unsigned big-endian count of seconds since 1900. The Date
 * helpers subtract NTP_EPOCH_OFFSET to shift that count to the Java epoch, then multiply by 1000
 * to get milliseconds.
 */
package com.velronia.dns;

import com.velronia.dns.lookup.AbstractDatagramEndpoint;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.Date;

public final class TimeClient
  extends AbstractDatagramEndpoint {
	public static final int TIME_PORT = 37;
	public static final long NTP_EPOCH_OFFSET = 2208988800L; // # of seconds between 01-01-1970 and 01-01-1900
  private byte[] requestBuf = new byte[1];
  private byte[] responseBuf = new byte[4];
  
	public Date getDate(InetAddress host, int port) throws IOException { return new Date((requestTimeSeconds(host, port) - NTP_EPOCH_OFFSET) * 1000L); }
	public Date getDefaultDate(InetAddress host) throws IOException { return new Date((requestTimeSeconds(host, TIME_PORT) - NTP_EPOCH_OFFSET) * 1000l); }
	public long getTimeSeconds(InetAddress host) throws IOException { return requestTimeSeconds(host, TIME_PORT); }

	public long requestTimeSeconds(InetAddress host, int port) throws IOException {
		DatagramPacket request = new DatagramPacket(requestBuf, requestBuf.length, host, port);
		DatagramPacket response = new DatagramPacket(responseBuf, responseBuf.length);
		socket.send(request);
		socket.receive(response);
    // Each byte is masked with 0xff before shifting so that negative Java bytes are not
    // sign-extended; for example, bytes 0x83 0xAA 0x7E 0x80 give 2208988800, which the Date
    // helpers turn into Date(0).
    return (0L |
            ((long)responseBuf[0] & 0xff) << 24 & 0xffffffffL |
            ((long)responseBuf[1] & 0xff) << 16 & 0xffffffffL |
            ((long)responseBuf[2] & 0xff) << 8 & 0xffffffffL |
            ((long)responseBuf[3] & 0xff) & 0xffffffffL);
	}
}
