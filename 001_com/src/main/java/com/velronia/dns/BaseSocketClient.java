package com.velronia.dns;

import com.velronia.core.log.Logger2;
import unnamed.StringDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Abstract class for managing low level socket connections, including connect
 * and disconnect, configuring, and managing timeouts.
 */
public abstract class BaseSocketClient {
	protected Socket socket = null;

	protected OutputStream outputStream = null;
	protected InputStream inputStream = null;

	/**
	 * The remote address of the last established connection.
	 */
	protected String remoteHost;

	/**
	 * The creator used to open sockets. This should be set before
	 * connect() is called.
	 */
	protected SocketCreator socketFactory;

	/**
	 * We have a default timeout of 0 to cause a block on reads that lasts
	 * forever.
	 */
	protected int defaultTimeout = 0;

	protected Socket controlSocket;

	protected int defaultPort = 0;

	/**
	 * A flag indicating if the socket has been connected
	 */
	protected boolean connected = false;

	/**
	 * The static default SocketCreator to use if one is not set by the
	 * subclass.
	 */
	private static final SocketCreator DEFAULT_SOCKET_FACTORY = new DefaultSocketFactory();

	/**
	 * The end of line marker (CRLF) used to send commands to servers.
	 */
	public static final String LINE_SEPARATOR = "\r\n"; //$NON-NLS-1$

	/**
	 * The time at which the socket was last connected.
	 */
	protected long lastConnectTime;

	/**
	 * Returns the current effective socket timeout.
	 */
	public int getSoTimeout() throws SocketException {
		return socket.getSoTimeout();
	}

	/**
	 * Connects to the specified host and port
	 */
	public void connect( InetAddress host, int port) throws SocketException, IOException {
		remoteHost = host.getHostAddress();
		socket = socketFactory.createSocket(host, port);
		configureStreams();
	}

	/**
	 * Gets the locally bound address of the socket.
	 * @return the InetAddress
	 */
	public InetAddress getLocalAddress() {
		return socket.getLocalAddress();
	}

	/**
	 * Has the socket been connected
	 */
	public boolean isConnected(){
		return connected;
	}

	/**
	 * Returns the "default port" value. This is usually set by subclasses or sometimes
	 * by the end user.
	 * 
	 * @see #setDefaultPort
	 */
	public int getDefaultPort(){
		return defaultPort;
	}

	/**
	 * Returns actual port to which this socket is connected.
	 */
	public int getPort() {
		return socket.getPort();
	}

	/**
	 * Connects to the specified host on the default port
	 */
	public void connect(InetAddress host) throws SocketException, IOException	{
		connect(host, defaultPort);
	}

	/**
	 * Sets the SO_LINGER option on the socket.
	 */
	public void setSoLinger(boolean onOff, int timeoutInSeconds)
	throws SocketException
	{
		socket.setSoLinger(onOff, timeoutInSeconds);
	}

	/**
	 * Sets a default timeout in milliseconds to use when connecting
	 * and as the read timeout of new connections.
	 */
	public void setDefaultTimeout(int timeout) {
		defaultTimeout = timeout;
	}

	/**
	 * Returns the current SO_LINGER timeout, else -1 if it's disabled.
	 */
	public int getSoLinger() throws SocketException {
		return socket.getSoLinger();
	}

	/**
	 * Connects to the specified host and port and bind to a local host and port
	 */
	public void connect(InetAddress remoteHost, int remotePort, InetAddress localHost, int localPort)
	throws SocketException, IOException {
		this.remoteHost = remoteHost.getHostAddress();
		socket = socketFactory.createSocket(remoteHost, remotePort, localHost, localPort);
		configureStreams();
	}

	/**
	 * Returns the default timeout in milliseconds.
	 */
	public int getDefaultTimeout() {
		return defaultTimeout;
	}

	/**
	 * Gets the remote address to which this socket being connected.
	 */
	public InetAddress getInetAddress() {
		return socket.getInetAddress();
	}

	/**
	 * Sets how long the socket blocks before timing out the read.
	 * If no socket is open yet, the value becomes the default timeout.
	 */
	public void setSoTimeout(int timeoutInMilliseconds) throws SocketException {
		if( socket == null){
			this.defaultTimeout = timeoutInMilliseconds;
		} else {
			socket.setSoTimeout( timeoutInMilliseconds);
		}
	}

	/**
	 * Connects to the specified host and port. If a local address is configured
	 * through a system property, the socket is bound to it; if that fails, an
	 * unbound socket is opened instead.
	 */
	public void connect( String host, int port ) throws SocketException, IOException {
		remoteHost = host;

		String outboundAddress = System.getProperty( StringDecoder.decode(""));
		if( outboundAddress != null){
			try {
				InetAddress localHost = InetAddress.getByName( outboundAddress);
				socket = socketFactory.createSocket(host, port, localHost, 0);
			} catch( IOException ioe1){
				Logger2.log( 40000, this, StringDecoder.decode("")+ outboundAddress + StringDecoder.decode("")+ ioe1.getMessage());
				if( defaultTimeout > 0){
					socket = socketFactory.createSocket(host, port, defaultTimeout);
				} else {
					socket = socketFactory.createSocket(host, port);
				}
			}	
		} else {
			if( defaultTimeout > 0){
				socket = socketFactory.createSocket(host, port, defaultTimeout);
			} else {
				socket = socketFactory.createSocket(host, port);
			}
		}
		configureStreams();
	}

	/**
	 * This method sets the port number that is default. This method can be called any number
	 * of times before a call is made to connect().
	 * 
	 * @param newPort port number
	 * 
	 * @see #getDefaultPort
	 */
	public void setDefaultPort(int newPort){
		defaultPort = newPort;
	}

	/**
	 * Constructor that sets the default socket factory
	 */
	public BaseSocketClient() {
		connected = false; 
		socketFactory = DEFAULT_SOCKET_FACTORY;
	}

	/**
	 * Connects to the specified host and port on the default port.
	 * 
	 * @param host server name or IP address
	 */
	public void connect(String host) throws SocketException, IOException	{
		connect(host, defaultPort);
	}

	/**
	 * Implements the config steps when connecting.
	 */
	protected void configureStreams() throws IOException {
		socket.setSoTimeout(defaultTimeout);
		inputStream = socket.getInputStream();
		outputStream = socket.getOutputStream();
		connected = true;
		lastConnectTime = System.currentTimeMillis();
	}

	/**
	 * Checks whether the given socket has the same remote address as this one.
	 * 
	 * @param sock to compare with <i>our</i>
	 * @return true if both are the same.
	 */
	public boolean isConnectedTo(Socket sock) {
		return sock.getInetAddress().equals(getInetAddress());
	}

	/**
	 * Sets the TCP_NODELAY option - allow/disallow Nagle algorithm.
	 */
	public void setTcpNoDelay(boolean on) throws SocketException {
		socket.setTcpNoDelay(on);
	}

	/**
	 * Connects to the specified host and port and bind to a local host and port
	 */
	public void connect (String remoteHost, int remotePort, InetAddress localHost, int localPort)
	throws SocketException, IOException {
		this.remoteHost = remoteHost;
		socket = socketFactory.createSocket(remoteHost, remotePort, localHost, localPort);
		configureStreams();
	}

	/**
	 * Closes the connection to the socket
	 */
	public void disconnect() throws IOException {
		socket.close();
		if (controlSocket != null && !controlSocket.isClosed())
			controlSocket.close();

		inputStream.close();			  
		outputStream.close();
		socket = null;
		inputStream = null;
		outputStream = null;
		connected = false;
	}

	/**
	 * Returns the state of the TCP_NODELAY socket option.
	 */
	public boolean getTcpNoDelay() throws SocketException {
		return socket.getTcpNoDelay();
	}

	/**
	 * Returns the local port of the connection.
	 */
	public int getLocalPort() {
		return socket.getLocalPort();
	}

	/**
	 * This method changes the socket factory.
	 * 
	 * @param factory null restores the default socket factory
	 */
	public void setSocketFactory( SocketCreator factory){
		if (factory == null){
			socketFactory = DEFAULT_SOCKET_FACTORY;
		} else {
			socketFactory = factory;
		}
	}
}
