/*
 * TCP client that opens a new socket for each call, writes a request, reads the reply and closes
 * the socket. sendBytes fills a buffer supplied by the caller, while sendCommand appends CRLF and
 * reads the reply as text. nTimeoutMsecs bounds each read, and sendBytes also applies it to
 * connecting.
 */
package com.velronia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketClient {
	/**
	 * Simple socket client for sending commands and bytes.
	 */

	public static void main(String[] args) {
		SocketClient sc = new SocketClient();
		try {
			String sReply = sc.sendCommand(InetAddress.getLoopbackAddress(), 51110, unnamed.L.m(""));
			System.out.println(sReply);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Milliseconds; a change through setTimeout affects only sockets opened afterwards.
	 */
	private int nTimeoutMsecs = 15000;

	
	public int sendBytes(InetAddress inetAddr, int nPort, 
			byte[] baI, byte[] baO) throws UnknownHostException, IOException {
		Socket socket = new Socket();
		socket.setSoTimeout( nTimeoutMsecs );
		socket.connect( new InetSocketAddress(inetAddr, nPort), nTimeoutMsecs );
		
		OutputStream outs = socket.getOutputStream();
		outs.write( baI );
		outs.flush();
	
		InputStream ins = socket.getInputStream();
		
		int count = FileUtils.readInto(ins, baO);
		
		socket.close();

		return count;
	}

		
	public String sendCommand(InetAddress inetAddr, int nPort, String sCmd) throws UnknownHostException, IOException {
		// This constructor connects without the connect timeout used in sendBytes; nTimeoutMsecs
		// bounds only the reads here.
		Socket socket = new Socket(inetAddr, nPort);
		socket.setSoTimeout(nTimeoutMsecs);
		OutputStream outs = socket.getOutputStream();
		// getBytes() encodes the command with the platform default charset.
		outs.write((sCmd + "\r\n").getBytes());
		outs.flush();
		
		InputStream ins = socket.getInputStream();
		
		String sReply = FileUtils.readStreamText(ins);
		
		socket.close();
		
		return sReply;
	}
	
	public int getTimeout() {
		return nTimeoutMsecs;
	}
	public void setTimeout(int nMsecs) {
		nTimeoutMsecs = nMsecs;
	}

}
