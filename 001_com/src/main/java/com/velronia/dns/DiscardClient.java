/*
 * Sends datagrams through the inherited socket to a discard service, reusing one DatagramPacket
 * whose data, length, address and port are overwritten on every send.
 */
package com.velronia.dns;

import com.velronia.dns.lookup.AbstractDatagramEndpoint;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

public class DiscardClient extends AbstractDatagramEndpoint {
  public static final int DISCARD_PORT = 9;
  DatagramPacket packet = new DatagramPacket(new byte[] {}, 0);

  public void send(byte[] data, InetAddress host) throws IOException {
    // Sends the whole array to port 9.
    send(data, data.length, host, 9);
  }

  /**
   * dataLength must not exceed data.length, or setLength throws IllegalArgumentException.
   */
  public void send(byte[] data, int dataLength, InetAddress host, int port) throws IOException {
    packet.setData(data);
    packet.setLength(dataLength);
    packet.setAddress(host);
    packet.setPort(port);
    socket.send(packet);
  }

  public void send(byte[] data, int dataLength, InetAddress host) throws IOException {
    send(data, dataLength, host, 9);
  }
}
