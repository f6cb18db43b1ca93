/*
 * Creates TCP client and server sockets for two factory interfaces, SocketCreator and the lookup
 * package's SocketFactory, by passing each method to the matching java.net Socket or ServerSocket
 * constructor. Constructors that take a host or an address connect at once. The timeout variant
 * builds an unconnected socket first, so that its connect can be bounded.
 */
package com.velronia.dns;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

public class DefaultSocketFactory implements SocketCreator, com.velronia.dns.lookup.SocketFactory {

	public ServerSocket createServerSocket(int p_port, int p_backlog) throws IOException {
		// p_backlog limits the queue of pending connections, and a value of zero or less makes
		// ServerSocket use its default.
		return new ServerSocket( p_port, p_backlog );
	}

	
	public Socket createSocket(InetAddress p_address, int p_port, InetAddress p_localAddress, int p_localPort) throws IOException {
		return new Socket( p_address, p_port, p_localAddress, p_localPort );
	}

	
	
	public Socket createSocket(String p_host, int p_port, InetAddress p_localAddress, int p_localPort) throws UnknownHostException, IOException {
		return new Socket( p_host, p_port, p_localAddress, p_localPort );		
	}

	
	@Override
	public Socket createSocket( InetAddress p_address, int p_port) throws IOException {
		return new Socket( p_address, p_port );
	}

	public Socket createSocket(String p_host, int p_port) throws UnknownHostException, IOException {
		return new Socket( p_host, p_port );
	}

	
	public ServerSocket createServerSocket(int p_port, int p_backlog, InetAddress p_bindAddress) throws IOException {
		return new ServerSocket( p_port, p_backlog, p_bindAddress);
	}

	
	public ServerSocket createServerSocket(int p_port) throws IOException {
		return new ServerSocket(p_port);
	}


	@Override
	public Socket createSocket(String p_host, int p_port, int p_timeout) throws UnknownHostException, IOException {
		// The other createSocket overloads connect inside the constructor with no time limit. This
		// one connects explicitly, so p_timeout in milliseconds applies, and zero waits
		// indefinitely. The host name is resolved when the InetSocketAddress is built.
		Socket w_sock = new Socket();
		w_sock.connect( new InetSocketAddress( p_host, p_port), p_timeout );
		return w_sock;
	}

}
