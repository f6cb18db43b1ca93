/*
 * Wraps one TCP Socket that a pluggable SocketFactory creates, keeping its streams, timeouts and
 * connected flag in shared protected fields for subclasses. Each connect overload builds the
 * socket through the factory and then calls initStreams, which applies soTimeout, caches both
 * streams, sets connected and records connectTime. Timeouts and the factory must be set before
 * connect, because they are read only while connecting. Subclasses expose the cached streams.
 */
package com.velronia.dns.lookup;

import com.velronia.dns.DefaultSocketFactory;
import com.velronia.perflog.PerfLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import unnamed.StringDecoder;

public abstract class AbstractSocket {
	public static final String CRLF = "\r\n";
	
	protected Socket socket = null;
	protected SocketFactory factory;
	/**
	 * Shared by every instance and used whenever no factory, or a null one, is given.
	 */
	private final static SocketFactory DEFAULT_FACTORY = new DefaultSocketFactory();
	protected String host;

	/** Extra socket that is closed together with the connection. */
	protected Socket auxSocket;
	protected InputStream inputStream = null;
	protected OutputStream outputStream = null;
	protected int soTimeout = 0;
	protected int connectTimeout = 0;
	protected long connectTime;
	protected boolean connected = false;

	public AbstractSocket(){
		factory = DEFAULT_FACTORY;
	}



	public int getLocalPort(){
		return socket.getLocalPort();
	}

	public int getRemotePort(){
		return socket.getPort();
	}


	/**
	 * Closes the socket, input stream and output stream
	 */
	public void close() throws IOException {
		// The main socket is closed before the aux socket and the streams; if connect never ran,
		// socket and the streams are still null.
		socket.close();
		if (auxSocket != null && ! auxSocket.isClosed()){
			auxSocket.close();
		}
		
		inputStream.close();
		outputStream.close();
		// Clearing the fields makes later socket accessors fail until the next connect.
		socket = null;
		inputStream = null;
		outputStream = null;
		connected = false;
	}
	
	

	/**
	 * connectTimeout is passed on as the port argument, so this reaches whatever port that field
	 * holds.
	 */
	public void connect(String host) throws SocketException, IOException {		
		connect(host, connectTimeout);
	}

	public void setFactory(SocketFactory factory){
		if (factory == null){
			this.factory = DEFAULT_FACTORY;
		}else{
			this.factory = factory;
		}
	}
	
	/**
	 * If the bind property is set, the socket is bound to that local address with an ephemeral
	 * port (0). If resolving or binding fails, the failure is logged and the code falls back to an
	 * unbound socket.
	 */
	public void connect(String hostname, int port) throws SocketException, IOException {
		host = hostname;
		
		// A configured local address to bind to, if any
		String bindHost = System.getProperty(StringDecoder.decode(""));
		if (bindHost != null){
			try{
				InetAddress local = InetAddress.getByName(bindHost);
				socket = factory.createSocket(hostname, port, local, 0);
			}catch (IOException ioe){
				PerfLog.logAt(40000, this, StringDecoder.decode("") + bindHost + StringDecoder.decode("") + ioe.getMessage());
				
				// A positive soTimeout selects the three-argument factory method; 0 or less uses
				// the plain one.
				if (soTimeout > 0){
					socket = factory.createSocket(hostname, port, soTimeout);
				}else{
					socket = factory.createSocket(hostname, port);
				}
			}
			
		}else{					
			if (soTimeout > 0){
				socket = factory.createSocket(hostname, port, soTimeout);
			}else{
				socket = factory.createSocket(hostname, port);
			}
		}
		
		initStreams();
	}

	public void setDefaultSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}

	public int getDefaultSoTimeout() {
		return soTimeout;
	}
	
	/**
	 * Before connect this only stores the value, which initStreams applies later; after connect it
	 * changes the live socket and leaves the stored default unchanged.
	 */
	public void setSoTimeout(int timeout) throws SocketException {
		if (socket == null) {
			this.soTimeout = timeout;
		} else {
			socket.setSoTimeout(timeout);
		}
	}

	public int getSoTimeout2() throws SocketException {
		return socket.getSoTimeout();
	}	
	
	public void setSoLinger(boolean on, int seconds) throws SocketException {
		socket.setSoLinger(on, seconds);
	}
	
	public int getSoLinger() throws SocketException {
		return socket.getSoLinger();
	}

	public void setTcpNoDelay(boolean on) throws SocketException {
		socket.setTcpNoDelay(on);
	}
	
	public boolean isTcpNoDelay() throws SocketException {
		return socket.getTcpNoDelay();
	}	
	
	public int getConnectTimeout() {
		return connectTimeout;
	}
	public void setConnectTimeout(int millis) {
		connectTimeout = millis;
	}
	

	public void connect(InetAddress addr) throws SocketException, IOException {
		connect(addr, connectTimeout);
	}

	/**
	 * Unlike the String overload, this never passes soTimeout to the factory; it is applied only
	 * afterwards in initStreams.
	 */
	public void connect(InetAddress addr, int port) throws SocketException, IOException {
		host = addr.getHostAddress();
		socket = factory.createSocket(addr, port );
		initStreams();
	}
	
	public void connect(InetAddress addr, int port, InetAddress localAddr, int localPort) throws SocketException, IOException {
		host = addr.getHostAddress();
		socket = factory.createSocket(addr, port, localAddr, localPort);
		initStreams();
	}
	public void connect(String hostName, int port, InetAddress localAddr, int localPort) throws SocketException, IOException {
		host = hostName;
		socket = factory.createSocket(hostName, port, localAddr, localPort);
		initStreams();
	}		
	
	/**
	 * True from initStreams until close; nothing resets it if the peer drops the link.
	 */
	public boolean isConnected() {
		return connected;
	}
	
	
	
	public InetAddress getLocalAddress() {
		return socket.getLocalAddress();
	}
	public InetAddress getRemoteAddress() {
		return socket.getInetAddress();
	}



	/**
	 * Compares the given socket's remote address with this one's, ignoring ports.
	 */
	public boolean isSameHost(Socket s){
		return s.getInetAddress().equals(getRemoteAddress());
	}

	/**
	 * Create the input and output streams
	 */
	protected void initStreams() throws IOException {
		// With soTimeout 0, reads block with no limit.
		socket.setSoTimeout(soTimeout);
		
		/** Retrieve the I/O streams from the socket */
		inputStream = socket.getInputStream();
		outputStream = socket.getOutputStream();		
		connected = true;
		connectTime = System.currentTimeMillis();
	}
}
