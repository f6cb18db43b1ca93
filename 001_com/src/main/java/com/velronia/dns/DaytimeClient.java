/*
 * Queries a daytime service over UDP by sending a one-byte datagram through the inherited socket
 * and returning the reply's bytes as text, and the default helper targets port 13.
 */
package com.velronia.dns;

import com.velronia.dns.lookup.AbstractDatagramEndpoint;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

public final class DaytimeClient extends AbstractDatagramEndpoint {
  public static final int DAYTIME_PORT = 13;
  private byte[] requestBuf = new byte[1];
  /**
   * Every call on the instance reuses both buffers, and DatagramPacket truncates a reply longer
   * than 256 bytes.
   */
  private byte[] responseBuf = new byte[256];
  
  public String getDaytime(InetAddress host, int port) throws IOException {
  	DatagramPacket request = new DatagramPacket(requestBuf, requestBuf.length, host, port);
  	DatagramPacket response = new DatagramPacket(responseBuf, responseBuf.length);
  	socket.send(request);
  	socket.receive(response);
  	// Only the received length is decoded, using the platform default charset, so leftover bytes
  	// from a longer earlier reply are ignored.
  	return new String(response.getData(), 0, response.getLength());
  }
  
  public String getDefaultDaytime(InetAddress host) throws IOException { return getDaytime(host, DAYTIME_PORT); }
}
