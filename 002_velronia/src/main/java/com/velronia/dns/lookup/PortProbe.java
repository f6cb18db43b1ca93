/*
 * Tests whether a TCP or UDP port can be bound locally by binding it briefly and closing it.
 */
package com.velronia.dns.lookup;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

public class PortProbe {

	public boolean isTcpPortAvailable(int port) {
	
		try (ServerSocket ss = new ServerSocket(); ) {
			
			ss.setReuseAddress(false);
			// Binds on localhost with a backlog of 1; any failure, including the name lookup,
			// gives false, and try-with-resources frees the port before returning.
			ss.bind(new InetSocketAddress(InetAddress.getByName("localhost"), port), 1);
			return true;
			
		} catch (Exception e) {
			
			return false;
		}
	
	}

	public boolean isUdpPortAvailable(int port) {
	
		// Binds on the wildcard address and closes at once.
		try (DatagramSocket ds = new DatagramSocket(port)) {
		
			return true;
			
		} catch (IOException e) {
		
			return false;
		}
	}
}
