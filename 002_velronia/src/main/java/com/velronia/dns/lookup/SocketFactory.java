package com.velronia.dns.lookup;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

public interface SocketFactory {

  public ServerSocket createServerSocket(int port, int backlog) throws IOException;

  public ServerSocket createServerSocket(int port) throws IOException;

  public ServerSocket createServerSocket(int port, int backlog, InetAddress ifAddress) throws IOException;

  public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException;

  public Socket createSocket(String host, int port, int localPort) throws UnknownHostException, IOException;

  public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws UnknownHostException, IOException;

  public Socket createSocket(String host, int port) throws UnknownHostException, IOException;

  public Socket createSocket(InetAddress host, int port) throws IOException;
}
