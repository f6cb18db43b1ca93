/*
 * Serves one accepted socket on its own thread: run2 starts the thread, handleConnection opens the
 * streams, readHeader reads and checks a four-byte length prefix, and writeTimestamp answers with
 * the current time in milliseconds as decimal text. Every path ends in closeStreams, which marks
 * the handler closed and releases the socket. Read timeouts, I/O errors and header errors are
 * logged, not thrown.
 */
package com.velronia.console;

import com.velronia.callbacks.Action;
import com.velronia.errors.AppException;
import com.velronia.util.ByteUtils;
import com.velronia.core.log.Logger2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import unnamed.StringDecoder;

public class ConnectionHandler implements Action {
	public static final int ERROR_CODE = 1001;
	protected Socket socket;
	protected InetAddress remoteAddress;
	protected int messageLength;
	protected boolean closed;
	/**
	 * Upper bound that readHeader allows for the announced message length; with the value 1 only a
	 * length of exactly 1 passes.
	 */
	protected int maxLength = 0x00000001;
	
	protected void closeStreams( BufferedInputStream bis, OutputStream os) {
		try {
			closed = true;
			if (bis != null)
				bis.close();
			if (os != null)
				os.close();
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch( Exception e) {
			// ignore
		} finally {
			socket = null;
		}
	}

	public ConnectionHandler( Socket socket) {
		this.socket = socket;
		closed = false;
	}

	protected void handleConnection() {
		InputStream is;
		OutputStream os;
		BufferedInputStream bis;
		BufferedOutputStream bos;
		try {
			remoteAddress = ((InetSocketAddress)socket.getRemoteSocketAddress()).getAddress();
			// A two-second read timeout makes a silent client end in SocketTimeoutException
			// instead of blocking the thread.
			socket.setSoTimeout( 2000);  //This will generate SocketTimeoutException for us
			
			is = socket.getInputStream();
			os = socket.getOutputStream();
			bis = new BufferedInputStream(is);
			bos = new BufferedOutputStream(os, 255);
		} catch (IOException e) {
			Logger2.log( 40000, this, StringDecoder.m("") + e.getMessage());  // $NON-NLS-1$
			closeStreams( null, null);
			return;
		}
		try {
			// Only the header is checked; the reply is written without reading any message body.
			readHeader(bis);
			writeTimestamp(bis, bos);
			// The reply is flushed before closeStreams, which closes the input stream first, and
			// closing a socket stream closes the socket, so a flush during the later close could
			// not reach the client.
			bos.flush();
			closeStreams(bis, bos);
		} catch( SocketTimeoutException e) {
			Logger2.log( 20000, this, StringDecoder.m("") + remoteAddress.getHostAddress());  //  $NON-NLS-1$
			return;
		} catch ( IOException e) {
			Logger2.log( 40000, this, e.getMessage(), e);
			return;
		} catch( AppException e) {
			Logger2.log( 40000, this, e.getMessage(), e);
		} finally {
			closeStreams(bis, bos);
		}
	}

	@Override
	public void run2() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				handleConnection();
			}
		};
		Thread thread = new Thread( runnable);
		thread.start();
	}

	protected void writeTimestamp(BufferedInputStream bis, BufferedOutputStream bos) throws IOException {
		long t = System.currentTimeMillis();
		// The reply is the decimal millisecond count, e.g. 1000 becomes the bytes of "1000" in the
		// platform default charset, with no length prefix.
		String s = t + "";
		bos.write( s.getBytes());
	}

	/**
	 * All messages shall be prefixed by a header indicating the length of the
	 * message
	 */
	protected void readHeader(BufferedInputStream bis) throws IOException, AppException {
		byte[] bytes = new byte[ 4];
		int n = bis.read( bytes, 0, 4);  //blocking
		int r;
		// Reading stops at four bytes or when a read yields nothing or end of stream; if the first
		// read yields nothing, the loop does not run and n stays below four.
		while ( n > 0 && n < 4 && (r = bis.read( bytes, n, 4 - n)) > 0)  // the header may arrive in several segments
			n += r;
		if ( n != 4) {
			throw new AppException( StringDecoder.m("") + n , ERROR_CODE);    // $NON-NLS-1$
		}
		messageLength = ByteUtils.bytesToInt( bytes);
		// The length must lie in 1..maxLength; zero, negative or larger values, such as 2 with
		// maxLength 1, raise an AppException carrying ERROR_CODE.
		if ( messageLength <= 0 || messageLength > maxLength) {
			throw new AppException( StringDecoder.m("") + messageLength, ERROR_CODE);   // $NON-NLS-1$
		}
	}
}
