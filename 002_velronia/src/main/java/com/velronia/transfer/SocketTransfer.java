/*
 * Copies bytes between a socket and a stream or file: receive drains the socket into a given
 * OutputStream, and sendFile writes a local file to the socket. The buffer size comes from the
 * socket's buffer settings, and IOExceptions are printed rather than thrown.
 */
package com.velronia.transfer;

import com.velronia.util.FileUtils2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import unnamed.StringDecoder;

public class SocketTransfer {

	private BufferedOutputStream output;
	
	private InputStream input;
	
	private int bufferSize;
	
	private Socket socket;
	
	/**
	 * Reads all bytes from the socket and writes them to the given stream.
	 * 
	 * @param outputStream to which the incoming bytes should be written
	 */
	public void receive(OutputStream outputStream) {
		try {	
			this.input = this.socket.getInputStream();
			// The buffer follows the socket's receive buffer size, and a later sendFile reuses
			// this value because it asks for the send size only while bufferSize is 0.
			this.bufferSize = this.socket.getReceiveBufferSize();
			
			System.out.println(StringDecoder.decode("") + this.bufferSize);

			this.output = new BufferedOutputStream(outputStream);
			
			byte[] buffer = new byte[this.bufferSize];
			int total = 0;
			for (int read; (read = input.read(buffer)) >= 0; ) {				
				this.output.write(buffer, 0, read);
				total += read;
			}
			// Closing the wrapper also closes the caller's stream, and closing the socket's input
			// stream closes the socket itself.
			this.output.close();
			this.input.close();
			
			System.out.println(StringDecoder.decode("") + total + StringDecoder.decode(""));
			
		} catch (IOException instance) {
			instance.printStackTrace();
		}
	}

	public SocketTransfer(Socket socketArg) {
		this.socket = socketArg;
		this.input = null;
		this.output = null;
		this.bufferSize = 0;
	}

	public void sendFile(File localFile) {
		try {
			if (this.bufferSize == 0) {
				this.bufferSize =  this.socket.getSendBufferSize();
				System.out.println(StringDecoder.decode("") + this.bufferSize);
			}

			System.out.println(StringDecoder.decode("") + FileUtils2.formatSize(localFile.length()));
			
			FileInputStream fis = new FileInputStream(localFile);
			BufferedInputStream bis = new BufferedInputStream(fis);
			BufferedOutputStream bos = new BufferedOutputStream(socket.getOutputStream());
			
			byte[] buffer = new byte[this.bufferSize];
			int total = 0;
			for (int read; (read = bis.read(buffer)) > 0; ) {
				bos.write(buffer, 0, read);
				total += read;
			}
			// Closing the socket's output stream closes the socket, so after this the instance
			// cannot send another file.
			bos.close();
			fis.close();
			bis.close();
			
			System.out.println(StringDecoder.decode("") + total);
			
		} catch (IOException instance) {
			instance.printStackTrace();
		}
	}
	
}
