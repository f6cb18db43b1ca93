package com.velronia.mail.smtp;

import com.velronia.smtp.tls.TlsIoException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The command connection of an SMTP client (RFC 5321): connects to the server, sends one
 * command at a time and reads its reply, keeping the code and the text of the last reply.
 */
public class MailConnection {

	public static final String DEFAULT_CHARSET = "ISO-8859-1";

	private static int sessionCount = 0;

	protected Socket socket;

	/** The socket under a TLS socket, closed with it */
	protected Socket plainSocket;

	protected OutputStream commandStream;

	protected Writer dataStream;

	protected int sessionId;

	protected String replyText = "";

	protected int lastCode;

	protected boolean responseReceived;

	private BufferedReader reader;

	private int timeout;

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Connects to the server and reads its greeting.
	 */
	public void connect(String host, int port) throws IOException {
		socket = new Socket();
		socket.connect(new InetSocketAddress(host, port), timeout);
		socket.setSoTimeout(timeout);
		plainSocket = null;
		synchronized (MailConnection.class) {
			sessionId = ++sessionCount;
		}
		setupStreams(false);
		readReply();
	}

	/**
	 * Opens the reader and writers on the current socket; called again once the socket is secure.
	 */
	protected void setupStreams(boolean secure) throws IOException {
		commandStream = socket.getOutputStream();
		dataStream = new BufferedWriter(new OutputStreamWriter(commandStream, DEFAULT_CHARSET));
		reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), DEFAULT_CHARSET));
	}

	public void disconnect() throws IOException {
		try {
			if (socket != null) {
				socket.close();
			}
			if (plainSocket != null) {
				plainSocket.close();
			}
		} finally {
			socket = null;
			plainSocket = null;
			reader = null;
			commandStream = null;
			dataStream = null;
		}
	}

	public InetAddress getLocalAddress() {
		return socket.getLocalAddress();
	}

	public String getReplyText() {
		return replyText;
	}

	public int getLastCode() {
		return lastCode;
	}

	/**
	 * Reads one reply, all its lines, and returns its code. A closed connection or a line
	 * without a reply code throws a TlsIoException.
	 */
	protected int readReply() throws IOException {
		StringBuilder text = new StringBuilder();
		String line;
		do {
			line = reader.readLine();
			if (line == null) {
				throw new TlsIoException("Connection closed without indication.");
			}
			if (line.length() < 3 || !Character.isDigit(line.charAt(0)) || !Character.isDigit(line.charAt(1))
					|| !Character.isDigit(line.charAt(2))) {
				throw new TlsIoException("Truncated server reply: " + line);
			}
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(line);
		} while (line.length() > 3 && line.charAt(3) == '-');

		lastCode = Integer.parseInt(line.substring(0, 3));
		replyText = text.toString();
		responseReceived = true;
		return lastCode;
	}

	/**
	 * Sends one command line and returns the code of its reply.
	 */
	protected int sendCommandLine(String command) throws IOException {
		dataStream.write(command);
		dataStream.write("\r\n");
		dataStream.flush();
		return readReply();
	}

	/** EHLO */
	public int sendNamedCommand(String hostname) throws IOException {
		return sendCommandLine("EHLO " + hostname);
	}

	/** HELO */
	public int sendHelo(String hostname) throws IOException {
		return sendCommandLine("HELO " + hostname);
	}

	/** MAIL FROM: followed by the given path */
	public int sendRawCommand(String path) throws IOException {
		return sendCommandLine("MAIL FROM:" + path);
	}

	/** RCPT TO: followed by the given path */
	public int sendMailCommand(String path) throws IOException {
		return sendCommandLine("RCPT TO:" + path);
	}

	/** VRFY */
	public int sendMailFromLine(String user) throws IOException {
		return sendCommandLine("VRFY " + user);
	}

	/** STARTTLS */
	public int sendStartTlsCommand() throws IOException {
		return sendCommandLine("STARTTLS");
	}

	/** STARTTLS */
	public int requestTls() throws IOException {
		return sendStartTlsCommand();
	}

	/** RSET */
	public int sendAuthCommand() throws IOException {
		return sendCommandLine("RSET");
	}

	/** DATA: a 354 reply asks for the message */
	public int getResponseCode() throws IOException {
		return sendCommandLine("DATA");
	}

	/** Reads the reply that ends the message data */
	public int sendDataCommand() throws IOException {
		return readReply();
	}

	/** QUIT */
	public int sendQuitCommand() throws IOException {
		return sendCommandLine("QUIT");
	}

	/** HELP */
	public int sendInfoCommand() throws IOException {
		return sendCommandLine("HELP");
	}

	/** HELP about the given command */
	public int sendQuery(String command) throws IOException {
		return sendCommandLine("HELP " + command);
	}
}
