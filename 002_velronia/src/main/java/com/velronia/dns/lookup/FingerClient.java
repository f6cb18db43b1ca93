/*
 * Talks finger over the socket streams inherited from AbstractSocket: openCommandStream writes one
 * CRLF-terminated request and hands back the inherited input stream, and sendCommand reads that
 * stream to its end into a string. The blank variants send an empty request. The request and read
 * buffers are instance fields reused on every call, so one client serves one request at a time.
 */
package com.velronia.dns.lookup;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The FingerClient class implements the client side of the UNIX "finger" program.
 * 
 */
public class FingerClient extends AbstractSocket {

	private static final String EMPTY = "";
	public static final int FINGER_PORT = 79;
	/**
	 * Reset to empty at the start of each openCommandStream.
	 */
	private transient StringBuffer commandBuffer = new StringBuffer(64);
	private transient char []charBuffer = new char[1024];

	public String sendCommand(boolean extendedMode, String command) throws IOException {

		int bytes ;
		StringBuffer sb = new StringBuffer(this.charBuffer.length);
		BufferedReader fingerInput;
		
		// Reads up to 1024 chars at a time until read returns -1 at end of stream; a 2500-char
		// reply arrives as 1024, 1024 and 452.
		for (fingerInput = new BufferedReader(new InputStreamReader(openCommandStream(extendedMode, command))) ; (bytes = fingerInput.read(this.charBuffer, 0, this.charBuffer.length)) > 0 ; ) {
			sb.append(this.charBuffer, 0, bytes);
		}
		
	    // close the underlying socket
		fingerInput.close();
	
		return sb.toString();
	}
	
	public String sendBlankCommand(boolean extendedMode) throws IOException {

		return sendCommand(extendedMode, EMPTY);
	}

	public InputStream openBlankStream(boolean extendedMode) throws IOException {

		return openCommandStream(extendedMode, EMPTY);
	}
	
	public InputStream openCommandStream(boolean extendedMode, String command) throws IOException {

		this.commandBuffer.setLength(0);
		
		if (extendedMode) {
			this.commandBuffer.append(EMPTY);
		}
		
		this.commandBuffer.append(command);
		// The request line ends with CR LF.
		this.commandBuffer.append("\r\n");

		// writeBytes keeps only the low byte of each char, and the flush is needed because the
		// buffered stream would otherwise hold the request; the wrapper is not closed, so the
		// socket output stays open.
		DataOutputStream fingerInput = new DataOutputStream((new BufferedOutputStream(this.outputStream, 1024)));
		fingerInput.writeBytes(this.commandBuffer.toString());
		fingerInput.flush();
		
		return this.inputStream;
	}
	
	public FingerClient() {

		this.setConnectTimeout(FINGER_PORT);
	}
}
