package com.velronia.transfer2;

import com.velronia.callbacks.SocketHandlerFactory;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public interface UdpHandler 
{
	public static final String TERMINATE_MESSAGE = "__TerminateServerPlease_";
	
	public SocketHandlerFactory createResponse ();
	public void handlePacket (DatagramSocket ds, DatagramPacket dp) throws IOException;

}
