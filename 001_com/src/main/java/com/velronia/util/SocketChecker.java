/*
 * Talks to a server over a plain TCP socket with a read timeout. exchangeStream connects, sends an
 * ASCII preamble, uploads an input stream as chunks each led by a 4-byte length, ends with a
 * zero-length header and returns the reply after checkError screens it. sendAndReceive wraps a
 * byte array for it, and sendRequestWithLabel logs, sends and checks the reply text, turning I/O
 * failures into AppException; checkStatus maps that outcome to a number. isReachable runs a
 * separate handshake that compares a 4-byte reply, and each call opens and closes its own socket.
 */
package com.velronia.util;

import com.velronia.errors.AppException;
import com.velronia.core.exception.ServerResponseException;
import com.velronia.core.log.Logger2;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import unnamed.StringDecoder;

public class SocketChecker {
	/**
	 * Size of the length prefix before each chunk, and of the reply isReachable compares.
	 */
	private static final int HEADER_LENGTH = 4;
	private static final String EMPTY_TEXT = "";
	/**
	 * Largest chunk exchangeStream sends under one length header.
	 */
	private static final int BUFFER_SIZE = 2048;
	/**
	 * Read timeout in milliseconds used by the two-argument constructor.
	 */
	private static final int DEFAULT_TIMEOUT = 1000;

	private String host;
	private int port;
	private int timeout;

	public boolean sendRequest(byte[] bytes, StringBuffer statusMessage) throws AppException {
		// A null label makes the log line leave out the label part.
		return sendRequestWithLabel(bytes, statusMessage, null);
	}

	private static byte[] toAsciiBytes(String text) {
		return text.getBytes(StandardCharsets.US_ASCII);
	}

	public SocketChecker(String host, int port, int timeout) {
		super();
		// Zero passes and goes to Socket.setSoTimeout, where it means reads wait without limit.
		if (timeout < 0)
			throw new IllegalArgumentException(StringDecoder.decode(""));
		this.host = host;
		this.port = port;
		this.timeout = timeout;
	}

	/**
	 * Returns 1 when the reply holds the expected marker, 2 when a reply lacks it, and 0 when
	 * sending throws, in which case the exception message is appended to aMessage.
	 */
	public int checkStatus(StringBuffer aMessage) {
		StringBuffer response = new StringBuffer();
		String request = buildToken();
		try {
			boolean result = sendRequest(request.getBytes(), response);
			if (result == false)
				return 2;
			return 1;
		} catch (AppException e) {
			aMessage.append(e.getMessage());
			return 0;
		}
	}

	public static String buildToken() {
		String thirdPart = StringDecoder.decode("");
		String secondPart = StringDecoder.decode("");
		String lastPart = StringDecoder.decode("");
		String leadPart = StringDecoder.decode("");
		if (System.currentTimeMillis() < 0) {
			thirdPart = StringDecoder.decode("");
			secondPart = StringDecoder.decode("");
			lastPart = StringDecoder.decode("");
			leadPart = StringDecoder.decode("");
		}
		StringBuffer tmp = new StringBuffer();
		// Parts are joined in lead, second, third, last order, not the order they were decoded.
		tmp.append(leadPart).append(secondPart).append(thirdPart).append(lastPart);
		return tmp.toString();
	}

	public static boolean isValidResponse(byte[] bytes) {
		String response = new String(bytes, StandardCharsets.US_ASCII);
		// Returns false when the ASCII text contains the second decoded string, true otherwise.
		if (response.contains("") == false || response.contains(StringDecoder.decode("")))
			return false;
		return true;
	}

	public byte[] sendAndReceive(byte[] bytes) throws IOException {
		InputStream is = new ByteArrayInputStream(bytes);
		return exchangeStream(is);
	}

	public SocketChecker(String host, int port) {
		this(host, port, DEFAULT_TIMEOUT);
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] tmp = new byte[2000];
		int count = 0;
		// One blocking read of up to 2000 bytes, then more reads only while available() is
		// positive; ends at end of stream (-1) or when nothing is buffered.
		do {
			count = is.read(tmp);
			if (count > 0) {
				baos.write(tmp, 0, count);
			}
		} while (count > 0 && is.available() > 0);
		return baos.toByteArray();
	}

	/**
	 * @return whether the host answers on this port with the expected reply
	 * @throws IOException
	 */
	public boolean isReachable() throws IOException {
		Socket s = null;
		OutputStream out = null;
		InputStream input = null;
		try {
			s = new Socket(host, port);
			out = s.getOutputStream();
			s.setSoTimeout(timeout); // timeout in ms

			out.write(toAsciiBytes(StringDecoder.decode("")));
			out.flush();
			byte[] tmp = new byte[HEADER_LENGTH];
			input = s.getInputStream();
			int count = 0;
			int read;
			// Once the header buffer is full the requested length becomes 0, read returns 0 and
			// the loop ends; end of stream also ends it.
			do {
				read = input.read(tmp, count, Math.max(tmp.length - count, 0));
				count += read;
			} while (read > 0);
			out.close();
			input.close();
			s.close();
			// True only when the four bytes received equal the expected decoded reply.
			return Arrays.equals(tmp, toAsciiBytes(StringDecoder.decode("")));
		} catch (Exception e) {
			// Connect errors, timeouts and other failures are logged, and the method falls through
			// to return false.
			Logger2.log(40000, this, StringDecoder.decode(""));
		} finally {
			if (out != null) {
				out.close();
			}
			if (input != null) {
				input.close();
			}
			if (s != null) {
				s.close();
			}
		}
		return false;
	}

	/**
	 * Sends the given request to the server and returns true if successful.
	 *
	 * @param bytes
	 *            must not be null.
	 * @return true if request is successful.
	 * @throws AppException
	 */
	public boolean sendRequestWithLabel(byte[] bytes, StringBuffer statusMessage, String requestLabel)
			throws AppException {
		try {
			// Earlier text in statusMessage moves into previousStatus to prefix the log lines, and
			// the buffer is cleared so it ends holding only this reply.
			String previousStatus = EMPTY_TEXT;
			if (statusMessage != null) {
				if (statusMessage.length() > 0) {
					previousStatus = statusMessage.toString();
					statusMessage.setLength(0);
				}
			}

			if (requestLabel == null || requestLabel.isEmpty()) {
				Logger2.log(10000, EMPTY_TEXT, previousStatus + StringDecoder.decode("") + bytes.length);
			} else {
				Logger2.log(10000, EMPTY_TEXT,
						previousStatus + StringDecoder.decode("") + bytes.length + StringDecoder.decode("") + requestLabel);
			}

			byte[] resp = sendAndReceive(bytes);
			String str = new String(resp, StandardCharsets.US_ASCII);
			if (statusMessage != null) {
				// The whole reply is appended whether or not it contains the success marker.
				statusMessage.append(str);
			}
			// With the marker the reply is logged and the method returns true; without it, false.
			if (str.contains(StringDecoder.decode(""))) {
				Logger2.log(10000, EMPTY_TEXT, previousStatus + EMPTY_TEXT + str);
			} else {
				return false;
			}

		} catch (UnknownHostException e) {
			// The cause is kept; checkError's unchecked ServerResponseException is not caught here
			// and passes through.
			throw new AppException(StringDecoder.decode("") + e.getMessage(), e);
		} catch (IOException e) {
			throw new AppException(StringDecoder.decode("") + e.getMessage(), e);
		}
		return true;

	}

	private byte[] checkError(byte[] bytes) {
		String str = new String(bytes, StandardCharsets.US_ASCII);
		// Throws with the reply text when it starts with the decoded error prefix; otherwise the
		// bytes come back unchanged.
		if (str.startsWith(StringDecoder.decode(""))) {
			throw new ServerResponseException(StringDecoder.decode("") + str);
		} else {
			return bytes;
		}
	}

	/**
	 * Sends the given input stream to a server socket in length-prefixed
	 * chunks and returns the server's response.
	 * 
	 * @param byteStream
	 *            must not be null
	 */
	public byte[] exchangeStream(InputStream byteStream) throws IOException {
		Socket s = null;
		OutputStream os = null;
		InputStream input = null;
		try {
			s = new Socket(host, port);
			os = new BufferedOutputStream(s.getOutputStream());
			s.setSoTimeout(timeout); // timeout in ms

			os.write(toAsciiBytes(StringDecoder.decode("")));
			// The preamble is flushed before any chunk is written.
			os.flush();

			byte[] tmp = new byte[BUFFER_SIZE];
			input = s.getInputStream();
			
			// Each read becomes one chunk; if every read fills the buffer, a 5000-byte stream
			// gives headers 2048, 2048 and 904, then the closing zero header.
			int len = byteStream.read(tmp);
			while (len >= 0) {
				// ByteBuffer is big-endian by default, so 904 goes out as bytes 0, 0, 3, 136.
				os.write(ByteBuffer.allocate(HEADER_LENGTH).putInt(len).array());
				os.write(tmp, 0, len);
				
				// Data arriving before the upload is finished is treated as an error reply
				if(input.available() > 0) {
					// The early reply passes through checkError first, so an error-prefixed reply
					// surfaces as ServerResponseException and any other as IOException.
					byte[] respErr = checkError(readAll(input));
					throw new IOException(StringDecoder.decode("") + new String(respErr, StandardCharsets.US_ASCII));
				}

				len = byteStream.read(tmp);

			}

			// A zero length header tells the server that we have completed
			os.write(new byte[HEADER_LENGTH]);
			os.flush();

			// The final reply is read only after the zero header is flushed, and the socket
			// timeout bounds the wait.
			return checkError(readAll(input));

		} finally {
			// Closing here releases the socket on both normal return and exceptions.
			if (os != null) {
				os.close();
			}
			if (input != null) {
				input.close();
			}
			if (s != null) {
				s.close();
			}
		}

	}
}
