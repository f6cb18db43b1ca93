package com.velronia.dns.lookup;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public abstract class AbstractDatagramEndpoint {

  private static final DatagramSocketFactory DEFAULT_FACTORY = new DefaultDatagramSocketFactory();

  protected DatagramSocket socket = null;
  protected boolean bound = false;
  protected DatagramSocketFactory factory = DEFAULT_FACTORY;
  protected int timeout = 0;

  public void setFactory(DatagramSocketFactory factory) {
    if (factory == null) {
      this.factory = DEFAULT_FACTORY;
    } else {
      this.factory = factory;
    }
  }

  /** 
   * Returns true if the socket is bound to an address 
   *
   * @return true if the socket is bound to an address 
   */
  public boolean isBound() {
    return this.bound;
  }

  /** 
   * Set the timeout value. This will be used during bind
   *
   * @param timeout value in milli seconds
   */
  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  /** 
   * Get the configured timeout value
   *
   * @return timeout 
   */
  public int getTimeout() {
    return this.timeout;
  }

  /** 
   * Bind implicitely to any available port. 
   */
  public void bind() throws SocketException {
    socket = factory.createDatagramSocket();
    socket.setSoTimeout(timeout);
    bound = true;
  }

  /** 
   * Bind to the given port
   *
   * @param port where to bind
   */
  public void bind(int port) throws SocketException {
    socket = factory.createDatagramSocket(port);
    socket.setSoTimeout(timeout);
    bound = true;
  }

  /** 
   * Close the socket 
   */
  public void close() {
    socket.close();
    socket = null;
    bound = false;
  }

  /** 
   * Set socket timeout value. Following receive
   * calls will block for only this amount of time 
   * */
  public void setSoTimeout(int timeout) throws SocketException {
    socket.setSoTimeout(timeout);
  }

  public int getSoTimeout() throws SocketException {
    return socket.getSoTimeout();
  }

  public void bind(int port, InetAddress laddr) throws SocketException {

    socket = factory.createDatagramSocket(port, laddr);
    socket.setSoTimeout(timeout);        
    bound = true;
  }

  public InetAddress getLocalAddress() {
    return socket.getLocalAddress();
  }

  /** 
   * Returns the port number on the local 
   * host to which this socket is bound. 
   */
  public int getLocalPort() {
    return socket.getLocalPort();
  }
}
