/*
 * Serves one accepted connection on its own thread. perform starts a thread running
 * handleConnection, which sets a two-second read timeout, reads a four-byte length prefix and
 * checks it against maxLength, then replies with the current time in milliseconds as decimal text.
 * Errors at any step are logged, and the finally block closes the streams and socket. The socket,
 * remote address, length and closing flag are instance fields shared by these steps, so each
 * handler serves a single connection.
 */
package com.velronia.net.command;

import com.velronia.w.callbacks.VoidAction;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.ByteCodec;
import com.velronia.perflog.PerfLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import unnamed.StringDecoder;

public class SocketHandler implements VoidAction {

	// -------------------------------------------------------------------------
	protected void closeStreams(BufferedInputStream input, OutputStream output) {
		try {
			// Marks the handler as closing, then closes input, output and socket in that order;
			// exceptions are swallowed and socket is nulled in finally, so a repeat call skips the
			// socket.
			closing = true;

			if (input != null) {
				input.close();
			}

			if (output != null) {
				output.close();
			}

			if (socket != null) {
				socket.close();
				socket = null;
			}
		} 
		catch (Exception e) {
		}
		finally {
			socket = null;
		}
	}

	// -------------------------------------------------------------------------
	protected void readMessageLength(BufferedInputStream input)
			throws IOException, ErrorCodeException {

		// Read the 4-byte message length
		byte[] bytes = new byte[4];
		int l = input.read(bytes, 0, 4);
		int r;
		// Keeps reading until four bytes arrive or a read returns 0 or less; for example, reads of
		// 1 and then 3 bytes give l = 4.
		while (l > 0 && l < 4 && (r = input.read(bytes, l, 4 - l)) > 0) { // the length may arrive in several segments
			l += r;
		}
		// A first read of -1 on a closed connection, or a short count, leaves l other than 4 and
		// raises a protocol error carrying that count.
		if (l != 4) {
			throw new ErrorCodeException(
					StringDecoder.decode("") + l,
					PROTOCOL_ERROR_CODE);
		}

		// Zero, negative and above-maxLength lengths are rejected; only the prefix is read here,
		// and the message body is not consumed.
		messageLength = ByteCodec.bytesToInt(bytes);
		if (messageLength <= 0 || messageLength > maxLength) {
			throw new ErrorCodeException(
					StringDecoder.decode("") + messageLength,
					PROTOCOL_ERROR_CODE);
		}

	}

	// -------------------------------------------------------------------------
	protected void writeTimestamp(BufferedInputStream input, BufferedOutputStream output) throws IOException{
		// The reply is the timestamp's decimal digits in the platform default charset, with no
		// length prefix or terminator.
		output.write(String.valueOf(System.currentTimeMillis()).getBytes()) ;
	}

	// -------------------------------------------------------------------------
	@Override
	public void perform() {

		Runnable run = new Runnable() {
			@Override
			public void run() {
				handleConnection();
			}
		};

		// Each connection gets its own new thread, so the accept loop is not held up by this
		// exchange.
		Thread t = new Thread(run);
		t.start();
	}

	// -------------------------------------------------------------------------
	protected InetAddress remoteAddress; // Set by the handle connection
	protected Socket socket;
	// -------------------------------------------------------------------------
	public SocketHandler(Socket sock) {
		this.socket = sock;
		closing = false;
	}

	// ===============================================================
	static public final int PROTOCOL_ERROR_CODE = 1001;
	protected int messageLength;
	protected boolean closing;
	/**
	 * Upper bound for the length prefix enforced by readMessageLength.
	 */
	protected int maxLength = 1;

	// ---------------------------------------------------------------
	protected void handleConnection() {

		BufferedInputStream input = null;
		BufferedOutputStream output = null;
		try {
			remoteAddress = ((InetSocketAddress) socket.getRemoteSocketAddress()).getAddress();

			// set socket timeout to two seconds
			// when socket timeout is reached, read statement will throw an InterruptedIOException
			socket.setSoTimeout(2000);
			
			input = new BufferedInputStream(socket.getInputStream());
			output = new BufferedOutputStream(socket.getOutputStream(), 255);
		} catch (IOException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
			// Passes no streams, so only the socket is closed before returning.
			closeStreams(null, null);
			return;
		}

		try {
			readMessageLength(input);
			writeTimestamp(input, output) ;
			output.flush();
			closeStreams(input, output);
		} 
		catch (SocketTimeoutException e) {
			// A read that hits the two-second timeout lands here and is logged with the client
			// address.
			PerfLog.logAt(20000, this, StringDecoder.decode("") + remoteAddress.getHostAddress());
		} 
		catch (IOException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		} 
		catch (ErrorCodeException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		} 
		finally {
			closeStreams(input, output);
		}
	} // End of handle connection 
}
