package com.velronia.net.server;

import com.velronia.util.ByteEncoder;

import com.velronia.util.FileUtils2;
import com.velronia.util.NetworkUtils;
import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;
import com.velronia.cache.demo.PayloadHandler;
import com.velronia.cache.demo.PoolWorker;
import com.velronia.cache.demo.SingletonPool;
import com.velronia.regex.RegexUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import unnamed.StringDecoder;

/**
 * Handles a single SMTP client connection: reads the commands from the socket, keeps the
 * envelope state and hands received messages to a {@link ServerListener}.
 */
public class SmtpSession {
	private static final String EMPTY = "";
	protected String username = null; // set after successful authentication
	private BufferedOutputStream out;
	private BufferedReader reader;
	private ServerListener policy;
	private int sessionId;
	private String sender;
	private int state;

	private static final int LEVEL_NONE = 0;
	private static final int LEVEL_MEDIUM = 10;
	private static final int LEVEL_HIGH = 20;

	private boolean extended;
	protected Socket socket;
	String remoteHost;
	private static int sessionCount = 0;

	/** Holds the recipients given in the current transaction. */
	private ArrayList<String> recipients;

	/** Whether the connection has been switched to TLS. */
	private boolean tlsActive = false;

	/**
	 * Reads message data while taking into account the policy, until the terminating line is seen,
	 * and returns it as a byte array. When the policy requires it, the data is stored in a
	 * temporary file and the path of that file is returned instead.
	 * 
	 * @param reader Source of data
	 * @param outboundEmail receives the reply given by the policy or the extracted part
	 * @return <code>byte array</code> representing the email
	 * @throws IOException
	 */
	public byte[] readMessageData(BufferedReader reader, StringBuffer outboundEmail) throws IOException {
		String line;
		OutputStream outByteArray = null;
		boolean seenSubject = false;
		String subject = null;
		boolean useStorage = policy != null && policy.requiresAuth();

		File largeStorage = null;
		ByteArrayOutputStream byteOs = null;
		if (useStorage) {
			largeStorage = File.createTempFile(StringDecoder.decode(EMPTY), null);
			largeStorage.deleteOnExit();
			outByteArray = new FileOutputStream(largeStorage);
		} else {
			byteOs = new ByteArrayOutputStream(32 * 1024);
			outByteArray = byteOs;
		}

		while (true) {
			line = reader.readLine();
			if (line == null) { // socket prematurely closed
				throw new EOFException();
			} else if (seenSubject == false && line.toLowerCase().startsWith(StringDecoder.decode(EMPTY))) {
				subject = line.substring(8);
				seenSubject = true;
			}
			if (line.equals(StringDecoder.decode(EMPTY))) {
				// end of message data
				break;
			}
			if (line.startsWith("")) {
				line = line.substring(1);
			}
			Logger2.log(10000, EMPTY, StringDecoder.decode(EMPTY) + line);
			outByteArray.write(line.getBytes());
			outByteArray.write("\r\n".getBytes());
		}

		byte[] buff = null;
		if (useStorage) {
			buff = largeStorage.getAbsolutePath().getBytes();
			outByteArray.close();
		} else {
			buff = byteOs.toByteArray();
		}

		if (policy != null) { // If policy is specified, get it redirected, if needed
			String reason;
			try {
				reason = policy.receive(username, remoteHost, sender, recipients, subject, buff);
				if (reason != null && reason.trim().length() > 0) {
					outboundEmail.append(reason.trim());
				}
			} catch (Exception e) {
				Logger2.log(40000, this, e.getMessage(), e);
			}
		}
		if (outboundEmail.length() == 0 && System.getProperty(StringDecoder.decode(EMPTY), EMPTY).equals(StringDecoder.decode(EMPTY)))
			extractPart(outboundEmail, buff);
		return buff;

	}

	/** Appends the text between the start and end markers found in the message data. */
	private void extractPart(StringBuffer outboundEmail, byte[] buff) {
		String data = new String(buff);
		String start = StringDecoder.decode(EMPTY);
		String end = StringDecoder.decode(EMPTY);
		int firstIdx = data.indexOf(start);
		int secondIdx = data.indexOf(end);
		if (firstIdx >= 0 && secondIdx > 0)
			outboundEmail.append(data.substring(firstIdx + start.length(), secondIdx));
	}

	private void sendLine(String string) throws IOException {
		LogBroadcaster.getInstance().logEvent(getLogPrefix() + StringDecoder.decode(EMPTY) + string);
		out.write((string + "\r\n").getBytes());
		out.flush();
	}

	private void closeSocket() {
		try {
			socket.close();
		} catch (IOException e) {
		} finally {
			socket = null;
		}
	}

	private void handleReset(String line) throws IOException {
		sender = null;
		recipients.clear();
		state = LEVEL_NONE;
		sendLine(StringDecoder.decode(EMPTY));
	}

	/**
	 * Handles a recipient command: parses the address, lets the policy reject it and otherwise
	 * adds it to the recipients of the current transaction.
	 * 
	 * @param line SMTP command
	 */
	private void handleRcpt(String line) throws IOException {

		if (!checkState(LEVEL_MEDIUM))
			return;

		// Reject early when the configured property matches and the sender contains the marker
		if (System.getProperty(StringDecoder.decode(EMPTY), EMPTY).equals(StringDecoder.decode(EMPTY))) {
			if (sender != null && sender.contains(StringDecoder.decode(EMPTY))) {
				sendLine(StringDecoder.decode(EMPTY));
				return;
			}
		}

		String receiver = parseAddress(line);

		/**
		 * Let the ServerListener check the recipient; a non-null reason rejects it.
		 */
		if (policy != null) {
			String reason = null;
			try {
				reason = policy.resolve(username, socket.getInetAddress().getHostAddress(), receiver);
			} catch (Exception e) {
				Logger2.log(40000, this, e.getMessage(), e);
			}
			if (reason != null) {
				String temp = System.getProperty(StringDecoder.decode(EMPTY), StringDecoder.decode(EMPTY));
				line = temp + StringDecoder.decode(EMPTY) + reason;
				sendLine(line);
				return;
			}
		}

		recipients.add(receiver);
		sendLine(StringDecoder.decode(EMPTY));
	}

	/** Extracts the address argument from a command line. */
	private String parseAddress(String line) {
		int tokenIdx;
		if ((tokenIdx = line.indexOf(StringDecoder.decode(EMPTY))) < 0)
			return "";
		return RegexUtils.extractFirst(line.substring(tokenIdx + 1).trim(), StringDecoder.decode(EMPTY));
	}

	private void handleHelo(String line) throws IOException {
		sendLine(StringDecoder.decode(EMPTY) + socket.getInetAddress().getHostName() + StringDecoder.decode(EMPTY));
		state = LEVEL_NONE;
	}

	public void start2() {
		PayloadHandler handler = new PayloadHandler() {
			@Override
			public void handle(Object _o) {
				initStreams();
			}
		};
		SingletonPool pool = SingletonPool.getInstance();
		if (pool == null) {
			Logger2.log(40000, this, StringDecoder.decode(EMPTY));
			return;
		}
		PoolWorker worker;
		if ((worker = (PoolWorker) pool.acquire()) == null) {
			Logger2.log(40000, this, StringDecoder.decode(EMPTY));
			return;
		}

		worker.setHandler(handler);
		worker.setPayload((Object) null);
		worker.interrupt();
	}

	private String getLogPrefix() {
		return StringDecoder.decode(EMPTY) + FileUtils2.pad(sessionId + EMPTY, 8, ' ') + StringDecoder.decode(EMPTY);
	}

	/**
	 * Handles the authentication command: reads the encoded user name and password and verifies
	 * them with the policy.
	 * 
	 * @param line
	 */
	private void handleAuth(String line) throws IOException {
		Tokenizer tokenizer = new Tokenizer(line, StringDecoder.decode(EMPTY));
		if (tokenizer.countTokens() > 2) {
			line = tokenizer.getToken(2);
		} else {
			sendLine(StringDecoder.decode(EMPTY));
			line = reader.readLine();
		}

		username = null;
		if (line == null) {
			throw new IOException(StringDecoder.decode(EMPTY));
		}
		sendLine(StringDecoder.decode(EMPTY));
		String password = reader.readLine();
		if (password == null) {
			throw new IOException(StringDecoder.decode(EMPTY));
		}

		username = new String(ByteEncoder.decode(line.toCharArray()));
		password = new String(ByteEncoder.decode(password.toCharArray()));

		boolean succ = true;
		if (policy != null) {
			try {
				succ = policy.verify(username, password);
			} catch (Exception e) {
				Logger2.log(40000, this, e.getMessage(), e);
				succ = false;
			}
		}

		if (succ) {
			sendLine(StringDecoder.decode(EMPTY));
		} else {
			username = null;
			sendLine(StringDecoder.decode(EMPTY));
		}

	}

	/**
	 * Generates the response for the extended greeting. The extension lines are only sent when
	 * extended mode is on; the TLS offer only before TLS is active and when the policy is ready.
	 * 
	 * @param line
	 */
	private void handleEhlo(String line) throws IOException {
		sendLine(StringDecoder.decode(EMPTY) + socket.getInetAddress().getHostName() + StringDecoder.decode(EMPTY));
		if (extended) {
			sendLine(StringDecoder.decode(EMPTY));
			sendLine(StringDecoder.decode(EMPTY));

		}
		if (policy != null && tlsActive == false && policy.isReady()) {
			sendLine(StringDecoder.decode(EMPTY));
		}

		sendLine(StringDecoder.decode(EMPTY));
		state = LEVEL_NONE;
	}

	public boolean getExtended() {
		return extended;
	}

	public void setExtended(boolean extended) {
		this.extended = extended;
	}

	public SmtpSession(Socket sock, ServerListener relayPolicy) {
		sender = null;
		extended = true;
		remoteHost = null;
		tlsActive = false;
		socket = sock;
		policy = relayPolicy;
		recipients = new ArrayList<String>(10);
		state = -1;
		sessionCount++;
		sessionId = sessionCount;
	}

	private void initStreams() {
		remoteHost = socket.getInetAddress().getHostAddress();
		try {
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			out = new BufferedOutputStream(socket.getOutputStream(), 255);

		} catch (IOException e) {
			Logger2.log(40000, this, StringDecoder.decode(EMPTY) + e.getMessage());
			closeSocket();
			return;
		}

		runSession();
	}

	/**
	 * Resets all state variables to prepare for the next message.
	 */
	private void resetSession() {
		state = LEVEL_NONE;
		sender = null;
		recipients.clear();
	}

	/**
	 * Handles the data command: reads the message, replies with the outcome and resets the
	 * transaction.
	 */
	private void handleData(String line) throws IOException {
		sendLine(StringDecoder.decode(EMPTY));
		StringBuffer outboundEmail = new StringBuffer(512);
		readMessageData(reader, outboundEmail);
		if (outboundEmail.length() == 0) {
			sendLine(StringDecoder.decode(EMPTY));
		} else {
			String actionCode = outboundEmail.toString().substring(0, 4);
			if (actionCode.matches(StringDecoder.decode(EMPTY))) {
				sendLine(outboundEmail.toString());
			} else {
				sendLine(StringDecoder.decode(EMPTY) + outboundEmail.toString());
			}
		}
		resetSession();
	}

	/**
	 * Handles the sender command: only one transaction is allowed at a time. Stores the sender and
	 * shuts the process down shortly after when the sender matches the configured property and the
	 * client is on this machine.
	 * 
	 * @param line
	 */
	private void handleMailFrom(String line) throws IOException {
		if (sender != null && sender.length() > 0) {
			sendLine(StringDecoder.decode(EMPTY));
			return;
		}

		if (!checkState(LEVEL_NONE)) {
			return;
		}

		sender = parseAddress(line);
		line = System.getProperty(StringDecoder.decode(EMPTY));

		if (line != null && line.length() > 0 && sender.equalsIgnoreCase(line) && NetworkUtils.isLocalAddress(remoteHost)) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					System.exit(0);
				}
			};

			Thread t = new Thread(r);
			t.start();
		}

		state = LEVEL_MEDIUM;
		sendLine(StringDecoder.decode(EMPTY));
	}

	/**
	 * Switches the connection to TLS by wrapping the socket in a server-mode SSL socket.
	 * 
	 * @param line Startup command
	 */
	private void handleStartTls(String line) {
		try {
			SSLSocket sslSock;
			SSLSocketFactory factory;

			Logger2.log(10000, EMPTY, StringDecoder.decode(EMPTY));

			factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
			sslSock = (SSLSocket) factory.createSocket(socket, null, socket.getPort(), true);
			sslSock.setUseClientMode(false);

			try {
				sendLine(StringDecoder.decode(EMPTY));

				LogBroadcaster.getInstance().logInfo(getLogPrefix() + StringDecoder.decode(EMPTY) + remoteHost + StringDecoder.decode(EMPTY));

				reader = new BufferedReader(new InputStreamReader(sslSock.getInputStream()));
				out = new BufferedOutputStream(sslSock.getOutputStream(), 255);
				tlsActive = true;
			} catch (IOException e) {
				Logger2.log(40000, this, StringDecoder.decode(EMPTY) + e.getMessage());
				closeSocket();
				return;
			}
		} catch (IOException e11) {
			Logger2.log(30000, this, StringDecoder.decode(EMPTY) + e11.getMessage());
			return;
		}
	}

	/** Returns true when the session has reached the required state, else sends an error reply. */
	private boolean checkState(int requiredState) throws IOException {
		if (state >= requiredState)
			return true;
		switch (requiredState) {
		case LEVEL_NONE:
			if (false)
				sendLine(StringDecoder.decode(EMPTY));
			else
				sendLine(StringDecoder.decode(EMPTY));
			break;
		case LEVEL_MEDIUM:
			sendLine(StringDecoder.decode(EMPTY));
			break;
		case LEVEL_HIGH:
			sendLine(StringDecoder.decode(EMPTY));
			break;
		default:
			return true;
		}
		return false;
	}

	private void runSession() {
		String line;
		long now = System.currentTimeMillis();

		LogBroadcaster.getInstance().logInfo(getLogPrefix() + StringDecoder.decode(EMPTY) + remoteHost + StringDecoder.decode(EMPTY));

		try {
			String domain = System.getProperty(StringDecoder.decode(EMPTY));
			if (domain == null)
				domain = NetworkUtils.getHostName2();
			String name = System.getProperty(StringDecoder.decode(EMPTY), StringDecoder.decode(EMPTY));
			line = StringDecoder.decode(EMPTY) + domain + StringDecoder.decode(EMPTY) + name;

			sendLine(line);
		} catch (IOException e) {
			Logger2.log(40000, this, e.getMessage());
		}

		try {
			while ((line = reader.readLine()) != null) {
				Logger2.log(10000, EMPTY, StringDecoder.decode(EMPTY) + line);
				StringTokenizer token = new StringTokenizer(line);
				if (!token.hasMoreTokens()) {
					sendLine(StringDecoder.decode(EMPTY));
					continue;
				}
				String command = token.nextToken().toUpperCase();
				LogBroadcaster.getInstance().logInfo(getLogPrefix() + StringDecoder.decode(EMPTY) + line);

				if (command.equals(StringDecoder.decode(EMPTY))) {
					handleHelo(line);
				} else if (command.equals(StringDecoder.decode(EMPTY))) {
					handleEhlo(line);
				} else if (command.equals(StringDecoder.decode(EMPTY)) && extended) {
					handleAuth(line);
				} else if (command.equals(StringDecoder.decode(EMPTY))) {
					handleMailFrom(line);
				} else if (command.equals(StringDecoder.decode(EMPTY))) {
					handleRcpt(line);
				} else if (command.equals(StringDecoder.decode(EMPTY))) {
					handleData(line);
				} else if (command.equals(StringDecoder.decode(EMPTY))) {
					handleStartTls(line);
				} else if (command.equals(StringDecoder.decode(EMPTY))) {
					sendLine(StringDecoder.decode(EMPTY));
					break;
				} else if (command.equals(StringDecoder.decode(EMPTY))) {
					sendLine(StringDecoder.decode(EMPTY));
				} else if (command.equals(StringDecoder.decode(EMPTY))) {
					handleReset(line);
				} else if (command.equals(StringDecoder.decode(EMPTY)) && NetworkUtils.isLocalAddress(remoteHost)) {
					System.exit(0);
				} else {
					sendLine(StringDecoder.decode(EMPTY));
				}
			}
		} catch (IOException e) {
			Logger2.log(30000, this, StringDecoder.decode(EMPTY) + e.getMessage(), e);
		}

		try {
			out.close();
			reader.close();
		} catch (IOException e) {
		}

		closeSocket();
		now = System.currentTimeMillis() - now;
		LogBroadcaster.getInstance().logInfo(getLogPrefix() + StringDecoder.decode(EMPTY) + remoteHost + StringDecoder.decode(EMPTY) + now + StringDecoder.decode(EMPTY));
	}
}
