/*
 * Implements the lookup package's datagram socket factory by passing each call straight to the
 * matching java.net DatagramSocket constructor.
 */
package com.velronia.dns;

import com.velronia.dns.lookup.DatagramSocketFactory;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class DefaultDatagramSocketFactory implements DatagramSocketFactory {

	public DatagramSocket createDatagramSocket(int p_port) throws SocketException {	
		return new DatagramSocket( p_port );
	}

	public DatagramSocket createDatagramSocket() throws SocketException {
		// With no port given, the socket binds to an ephemeral port that the system chooses, on
		// the wildcard address.
		return new DatagramSocket();
	}

	public DatagramSocket createDatagramSocket(int p_port, InetAddress bindAddr) throws SocketException {
		return new DatagramSocket( p_port, bindAddr );		
	}
}
