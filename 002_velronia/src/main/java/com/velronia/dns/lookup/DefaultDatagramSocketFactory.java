package com.velronia.dns.lookup;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * Defines a factory API that enables an application to specify how a UDP
 * Socket will be created.
 */
public class DefaultDatagramSocketFactory implements DatagramSocketFactory {

	@Override
	public DatagramSocket createDatagramSocket() throws SocketException {

		return new DatagramSocket() ;
	}

	@Override
	public DatagramSocket createDatagramSocket(int port) throws SocketException {

		return new DatagramSocket(port);
	}

	@Override
	public DatagramSocket createDatagramSocket(int port, InetAddress laddr) throws SocketException {

		return new DatagramSocket(port, laddr);
	}
}
