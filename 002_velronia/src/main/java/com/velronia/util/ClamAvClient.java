package com.velronia.util;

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

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.core.exceptions.ServiceRuntimeException;
import com.velronia.perflog.PerfLog;

import unnamed.Strings;

/**
 * This class provides a client for ClamAV.
 */
public class ClamAvClient {

	private String host;
	private int port;
	private int timeoutMs;
	private static final String CLEAN_MARKER = "";
	private static final int CHUNK_SIZE = 2048;
	private static final int DEFAULT_TIMEOUT_MS = 1000;
	private static final int LENGTH_PREFIX_SIZE = 4;

	public ClamAvClient(String host, int port) {
		this(host, port, DEFAULT_TIMEOUT_MS);
	}

	public byte[] scanBytes(byte[] data) throws IOException {
		return scanStream(new ByteArrayInputStream(data));
	}

	public byte[] scanStream(InputStream data) throws IOException {
		Socket socket = null;
		OutputStream os = null;
		InputStream is = null;

		try {
			socket = new Socket(host, port);
			os = new BufferedOutputStream(socket.getOutputStream());
			socket.setSoTimeout(timeoutMs);

			os.write(toAsciiBytes(Strings.decode("")));
			os.flush();

			byte[] chunk = new byte[CHUNK_SIZE];
			is = socket.getInputStream();

			int size = data.read(chunk);
			while (size >= 0) {
				os.write(ByteBuffer.allocate(LENGTH_PREFIX_SIZE).putInt(size).array());
				os.write(chunk, 0, size);

				if (is.available() > 0) {
					byte[] actual = readAll(is);
					actual = checkReply(actual);
					throw new IOException(Strings.decode("") + new String(actual, StandardCharsets.US_ASCII));
				}

				size = data.read(chunk);
			}

			// Writing a zero-length chunk to notify clamd we are done.
			os.write(new byte[LENGTH_PREFIX_SIZE]);
			os.flush();

			byte[] actual;
			actual = readAll(is);
			actual = checkReply(actual);
			return actual;
		}
		finally {
			if (os != null) {
				os.close();
			}
			if (is != null) {
				is.close();
			}
			if (socket != null) {
				socket.close();
			}
		}
	}

	/**
	 * Sends the built test buffer to the scanner.
	 * 
	 * @param statusBuffer
	 *            , receives the error message when the scanner cannot be reached
	 * @return 1 if the reply contains the expected marker, 2 if it does not, 0 if the scan failed.
	 */
	public int scanWithStatus(StringBuffer statusBuffer) {
		StringBuffer clamAvResponse = new StringBuffer();

		String tag = buildCommand();
		try {
			byte[] buf = tag.getBytes();
			boolean isInfected = scanBytesInto(buf, clamAvResponse);
			if (!isInfected) {
				return 2;
			}

			return 1;
		}
		catch (ErrorCodeException e) {
			statusBuffer.append(e.getMessage());
			return 0;
		}
	}

	public boolean scanBytesInto(byte[] data, StringBuffer response) throws ErrorCodeException {
		return scanBytesTagged(data, response, null);
	}

	public static boolean isClean(byte[] response) {
		String s = new String(response, StandardCharsets.US_ASCII);
		if (s.contains(CLEAN_MARKER) && !s.contains(Strings.decode(""))) {
			return true;
		}

		return false;
	}

	private static byte[] readAll(InputStream source) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[2000];
		int count = 0;
		do {
			count = source.read(buff);
			if (count > 0) {
				out.write(buff, 0, count);
			}
		}
		while (count > 0 && source.available() > 0);
		return out.toByteArray();
	}

	/**
	 * Scans the buffer and appends the reply to the response buffer.
	 * <p>
	 * Any text already in the response buffer is used as a prefix for the log lines and then cleared.
	 * 
	 * @param response
	 *            , buffer to write the reply to
	 * @param tag
	 *            , null or empty value allowed
	 * @return true if the reply contains the expected marker, false otherwise.
	 */
	public boolean scanBytesTagged(byte[] data, StringBuffer response, String tag) throws ErrorCodeException {
		try {
			String prefix = ""; //$NON-NLS-1$
			if (response != null && response.length() > 0) { // buffer is not empty
				prefix = response.toString();
				response.setLength(0);
			}

			if (tag == null || tag.isEmpty()) {
				PerfLog.logAt(10000, "", prefix //$NON-NLS-1$
						+ Strings.decode("") + data.length); //$NON-NLS-1$
			}
			else {
				PerfLog.logAt(10000, "", prefix //$NON-NLS-1$
						+ Strings.decode("") + data.length + Strings.decode("") + tag); //$NON-NLS-1$ //$NON-NLS-2$
			}

			byte[] reply = scanBytes(data); // send to clamd and get its reply

			String rpl = new String(reply, StandardCharsets.US_ASCII);
			response.append(rpl);

			if (!rpl.contains(Strings.decode(""))) {
				return false;
			}

			PerfLog.logAt(10000, "", prefix + "" + rpl); //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		catch (UnknownHostException e) {
			throw new ErrorCodeException(Strings.decode("") + e.getMessage(), e); //$NON-NLS-1$
		}
		catch (IOException e) {
			throw new ErrorCodeException(Strings.decode("") + e.getMessage(), e); //$NON-NLS-1$
		}
	}

	public static String buildCommand() {
		String nds = Strings.decode(""); //$NON-NLS-1$
		String mgd = Strings.decode(""); //$NON-NLS-1$
		String fibre = Strings.decode(""); //$NON-NLS-1$
		String x5 = Strings.decode(""); //$NON-NLS-1$
		// Never true at run time.
		if (System.currentTimeMillis() < 0) {
			nds = Strings.decode(""); //$NON-NLS-1$
			mgd = Strings.decode(""); //$NON-NLS-1$
			fibre = Strings.decode(""); //$NON-NLS-1$
			x5 = Strings.decode(""); //$NON-NLS-1$
		}
		StringBuffer _tag = new StringBuffer();
		_tag.append(x5).append(mgd).append(nds).append(fibre);
		String tag = _tag.toString();
		return tag;
	}

	public ClamAvClient(String hostName, int tcpPort, int timeOutMs) {
		if (timeOutMs < 0) {
			throw new IllegalArgumentException(Strings.decode(""));
		}
		host = hostName;
		port = tcpPort;
		timeoutMs = timeOutMs;
	}

	private static byte[] toAsciiBytes(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	private byte[] checkReply(byte[] reply) {
		String s = new String(reply, StandardCharsets.US_ASCII);
		if (s.startsWith(Strings.decode(""))) {
			throw new ServiceRuntimeException(Strings.decode("") + s);
		}
		return reply;
	}

	/**
	 * Pings the remote clamd process to test connection.
	 * 
	 * @return Returns true if the reply matches the expected answer, false otherwise.
	 */
	public boolean ping() throws IOException {
		byte[] reply = new byte[LENGTH_PREFIX_SIZE];

		// Open a socket to the host:port on tcp
		Socket socket = null;
		OutputStream os = null;
		InputStream is = null;

		try {
			socket = new Socket(host, port);
			// Send the request
			os = socket.getOutputStream();
			socket.setSoTimeout(timeoutMs);
			os.write(toAsciiBytes(Strings.decode("")));
			os.flush();

			// Read the reply
			is = socket.getInputStream();
			int i = 0;
			int n = 0;
			do {
				i = is.read(reply, n, Math.max(reply.length - n, 0));
				n += i;
			}
			while (i > 0);

			// close everything
			os.close();
			is.close();
			socket.close();
			// test
			return Arrays.equals(reply, toAsciiBytes(Strings.decode("")));
		}
		catch (Exception ioe) {
			PerfLog.logAt(40000, this, Strings.decode(""));
		}
		finally {
			if (os != null) {
				os.close();
			}
			if (is != null) {
				is.close();
			}
			if (socket != null) {
				socket.close();
			}
		}
		return false;
	}
}
