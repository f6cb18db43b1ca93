/*
 * Receives UDP datagrams on one port in a background thread and passes each one to a UdpHandler.
 * start optionally creates a ProtocolDescriptor from handler.createResponse() and starts it on the
 * same port, then binds the socket and launches the worker. The running flag is shared between
 * start and the loop; the loop stops after the first IOException, including the one receive throws
 * once close shuts the socket. close requires start to have run, because socket is only assigned
 * there.
 */
package com.velronia.transfer2;

import com.velronia.core.log.Logger2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import unnamed.StringDecoder;

public class UdpEndpoint {
	protected int port;
	protected int bufferSize = 65488;
	protected DatagramSocket socket = null;
	protected boolean running;
	protected ProtocolDescriptor sender;
	protected Thread worker;
	protected UdpHandler handler;
	
	public UdpEndpoint(int port, UdpHandler handler) {
		this.port = port;
		this.handler = handler;
	}
	
	private void receiveLoop(){
		Logger2.log( 20000, this, StringDecoder.decode("")+ port );
		while( running ){
			// Each datagram gets a fresh buffer, so a handler that keeps the packet's array does
			// not see it overwritten by the next receive.
			byte[] buf = new byte[bufferSize];

			// Prepare the packet for receiving
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				socket.receive( packet );

				handler.handlePacket( socket, packet );

			} catch (IOException ce ) {
				Logger2.log( 20000, this, StringDecoder.decode("")+port +StringDecoder.decode("") +ce.getMessage());
				running = false;
			}
		}
	}
	

	public void close(){
		socket.close();
		if( sender != null ){
			sender.stop();
		}
	}
	
	public void start(boolean send) throws IOException {
		PageCache.getInstance();
		
		if( send ){
			sender = new ProtocolDescriptor(handler.createResponse());
			sender.startServer( port );
		}
		
		socket = new DatagramSocket( port );
		
		Runnable r = new Runnable(){
			public void run() {
				Thread.currentThread().setName( StringDecoder.decode("")+ port );
				receiveLoop();
			}
		};
		// Set before the worker starts, so the loop's first check sees true.
		running = true;
		(worker = new Thread( r)).start();
	}
	
}
