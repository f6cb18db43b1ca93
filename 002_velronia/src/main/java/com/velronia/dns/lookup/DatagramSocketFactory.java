package com.velronia.dns.lookup;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public interface DatagramSocketFactory {
  public DatagramSocket createDatagramSocket(int port, InetAddress laddr) throws SocketException;
  public DatagramSocket createDatagramSocket(int port) throws SocketException;
  public DatagramSocket createDatagramSocket() throws SocketException;
}
