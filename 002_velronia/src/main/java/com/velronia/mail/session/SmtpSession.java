package com.velronia.mail.session;

import com.velronia.util.Base64Files;
import com.velronia.util.FileUtils2;
import com.velronia.util.NetworkAddresses;
import com.velronia.util.Tokenizer;
import com.velronia.perflog.PerfLog;
import com.velronia.regex.RegexUtils;
import com.velronia.pool.PoolWorker;
import com.velronia.pool.ResultHandler;
import com.velronia.pool.SharedWorkerPool;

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
 * <p>
 * Serves one client connection: reads line based commands from the socket, dispatches them
 * to the command handlers and passes completed messages to the message handler.
 * </p>
 *
 * <p>
 * The session runs in a worker thread borrowed from the shared worker pool.
 * </p>
 */

public class SmtpSession {
	private static final String EMPTY = "";
	
	// <begin> Static fields
	/**
	 * State after a greeting or a reset.
	 */
	private static final int NONE = 0;

	/**
	 * Default capacity for the recipients ArrayList.
	 */
	private static final int INITIAL_CAPACITY = 10;

	/**
	 * State level handled by {@link #checkState(int)}.
	 */
	private static final int LIMIT_20	= 20;

	/**
	 * @return the authEnabled
	 */
	public boolean isAuthEnabled() {
		return authEnabled;
	}

	/**
	 * @param authEnabled the authEnabled to set
	 */
	public void setAuthEnabled(boolean authEnabled) {
		this.authEnabled = authEnabled;
	}

	/**
	 * Session count. It is incremented with each new client session.
	 */
	private static int sessionCount = 0;

	// <end> Static fields

	
	// <begin> Instance fields
	/**
	 * Enables or disables the AUTHENTICATION support.
	 */
	private boolean authEnabled = true;

	/**
	 * Id of this session, used in log lines
	 */
	private int sessionId;

	private BufferedOutputStream writer;

	/**
	 * Socket that represents client
	 */
	protected Socket socket;

	/**
	 * Session state: -1 before a greeting, 0 after a greeting or reset, 10 after handleQuit
	 */
	private int state;

	/**
	 * Argument taken by handleQuit; cleared on reset
	 */
	private String domain = null;

	/**
	 * User name decoded during authentication
	 */
	protected String username = null;

	/**
	 * Handler consulted for authentication, recipients and complete messages
	 */
	private BaseHandler hooks;

	/**
	 * Recipients added by addRecipient.
	 */
	private ArrayList<String> recipients;
	private BufferedReader reader;

	/**
	 * Specifies whether TLS has been started on this connection
	 */
	private boolean secure = false;

	/**
	 * Remote IP address
	 */
	String clientAddress = null;

	/**
	 * Constructs a SmtpSession that accepts client connectivity through a TCP client socket and informs message events to the message handler.
	 *
	 * @param socket Client socket
	 * @param hooks Message handler
	 */
	public SmtpSession(Socket socket, BaseHandler hooks) {
		this.socket = socket;
		this.hooks = hooks;
		recipients = new ArrayList<String>(INITIAL_CAPACITY);
		state = -1;

		// Increment session count (very roughly)
		sessionCount++;
		sessionId = sessionCount;
	}

	/**
	 * Starts a new session in a new worker thread.
	 *
	 * <p><code>startSession</code> borrows a <code>PoolWorker</code>, sets a result handler and interrupts the worker.
	 */
	public void startSession() {
		// Instantiate a PoolWorker that leads to openStreams
		ResultHandler resultHandler = new ResultHandler() {
			@Override
			public void handle(Object output) {
				openStreams();
			}
		};

		SharedWorkerPool pool = SharedWorkerPool.getInstance();
		if (pool == null) {
			PerfLog.logAt(40000, this, StringDecoder.decode(""));
			return;
		}

		PoolWorker worker = (PoolWorker) pool.borrow();
		if (worker == null) {
			PerfLog.logAt(40000, this, StringDecoder.decode(""));
			return;
		}

		worker.setHandler(resultHandler);
		worker.setTask(null);

		worker.interrupt();

	}

	/**
	 * Invoked by the worker thread. It starts new readers and writers.
	 */
	private void openStreams() {
		// Capture remote address
		clientAddress = socket.getInetAddress().getHostAddress();

		// Create readers if stream grabbing works
		try {
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			writer = new BufferedOutputStream(socket.getOutputStream(), 255);
		} catch (IOException ex) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + ex.getMessage());
			closeSocket();
			return;
		}

		runSession();
	}

	/**
	 * Handles client commands over socket streams.
	 *
	 */
	private void runSession() {
		long sessionStartTime = System.currentTimeMillis();

		LogDispatcher.getInstance().logInfo(getLogPrefix() + StringDecoder.decode("") + clientAddress + StringDecoder.decode(""));

		// Send the greeting
		try {
			String id = System.getProperty(StringDecoder.decode(""));
			if (id == null) {
				id = NetworkAddresses.getLocalHostName();
			}

			String message = System.getProperty(StringDecoder.decode(""),
					StringDecoder.decode(""));
			sendLine(StringDecoder.decode("") + id + StringDecoder.decode("") + message);
		} catch (IOException ex) {
			PerfLog.logAt(40000, this, ex.getMessage());
		}

		// Read commands until the client disconnects or quits
		try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				PerfLog.logAt(10000, EMPTY, StringDecoder.decode("") + line);

				StringTokenizer tokenizer = new StringTokenizer(line);
				if (!tokenizer.hasMoreTokens()) {
					sendLine(StringDecoder.decode(""));
					continue;
				}

				// Get the command
				String command = tokenizer.nextToken().toUpperCase();
				LogDispatcher.getInstance().logInfo(getLogPrefix() + StringDecoder.decode("") + line);

				// Dispatch to method that processes the command.
				if (command.equals(StringDecoder.decode(""))) {
					handleHelo(line);

				} else if (command.equals(StringDecoder.decode(""))) {
					handleEhlo(line);

				} else if (command.equals(StringDecoder.decode("")) && this.authEnabled) {
					handleAuth(line);

				} else if (command.equals(StringDecoder.decode(""))) {
					handleQuit(line);

				} else if (command.equals(StringDecoder.decode(""))) {
					addRecipient(line);

				} else if (command.equals(StringDecoder.decode(""))) {
					handleData(line);

				} else if (command.equals(StringDecoder.decode(""))) {
					startTls(line);

				} else if (command.equals(StringDecoder.decode(""))) {
					// Ends the session
					sendLine(StringDecoder.decode(""));
					break;

				} else if (command.equals(StringDecoder.decode(""))) {
					sendLine(StringDecoder.decode(""));

				} else if (command.equals(StringDecoder.decode(""))) {
					handleRset(line);

				} else if (command.equals(StringDecoder.decode("")) && NetworkAddresses.isLocalAddress(clientAddress)) {
					// Shuts the whole process down when asked from this machine
					System.exit(0);

				} else {
					sendLine(StringDecoder.decode(""));

				}
			}
		} catch (IOException ex) {
			PerfLog.logAt(30000, this, StringDecoder.decode("") + ex.getMessage(), ex);

		}

		try {
			writer.close();
			reader.close();
		} catch (IOException ex) {
			// Ignored; the socket is closed next
		}

		closeSocket();

		long sessionElapsedTime = System.currentTimeMillis() - sessionStartTime;
		LogDispatcher.getInstance().logInfo(getLogPrefix() + StringDecoder.decode("") + clientAddress + StringDecoder.decode("") + sessionElapsedTime + StringDecoder.decode(""));
	}

	/**
	 * Closes the client socket. Set the socket to NULL so that it looks like it is closed for the rest of this class.
	 */
	private void closeSocket() {
		try {
			socket.close();
		} catch (IOException ex) {
		} finally {
			socket = null;
		}
	}

	/**
	 * Gets the prefix of this session's log lines.
	 * @return Session ID padded to 8 characters, with surrounding text.
	 */
	private String getLogPrefix() {
		String id = FileUtils2.pad(String.valueOf(sessionId), 8, ' ');
		return StringDecoder.decode("") + id + StringDecoder.decode("");
	}



	// <begin> Commands supported

	/**
	 * <p>Sends a line to the client followed by CRLF and logs it.</p>
	 *
	 * @exception IOException
	 */
	private void sendLine(String line) throws IOException  {
		LogDispatcher.getInstance().logError(getLogPrefix() + StringDecoder.decode("") + line);

		writer.write((line + "\r\n").getBytes());
		writer.flush();
	}


	/**
	 * <p>Verifies that the session has reached the required state.</p>
	 *
	 * @exception IOException
	 *
	 * @return <code>true</code> if current state is appropriate. Also sends a response when state is inappropriate.
	 */
	private boolean checkState(int requiredState) throws IOException {
		if (state >= requiredState)	{
			return true;
		}

		switch (requiredState) {
		case NONE:
			sendLine(StringDecoder.decode(""));
			return false;

		case 10:
			sendLine(StringDecoder.decode(""));
			return false;

		case LIMIT_20:
			sendLine(StringDecoder.decode(""));
			return false;

		default:
			return true;
		}
	}

	/**
	 * Extracts the argument that follows the opening marker of the message.
	 *
	 * @param message information including command name.
	 *
	 * @return The argument, or an empty string if the marker is missing.
	*/
	private String parseArgument(String message) {
		int index = -1;
		if ((index = message.indexOf(StringDecoder.decode(""))) < 0) {
			return EMPTY;
		}

		return RegexUtils.findFirstMatch(message.substring(index + 1).trim(), StringDecoder.decode(""));
	}

	/**
	 * <p>Switches the connection to TLS using the default SSL socket factory.</p>
	 */
	private void startTls(String line) {
		try {
			PerfLog.logAt(10000, "", StringDecoder.decode(""));

			// Initialize SSL connection
			SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
			SSLSocket sslsocket = (SSLSocket) factory.createSocket(socket,
					null,
					socket.getPort(),
					true);
			sslsocket.setUseClientMode(false);

			try {
				sendLine(StringDecoder.decode(""));
				LogDispatcher.getInstance().logInfo(getLogPrefix() + StringDecoder.decode("") + clientAddress + StringDecoder.decode(""));

				// Change readers to secure sockets
				reader = new BufferedReader(new InputStreamReader(sslsocket.getInputStream()));
				writer = new BufferedOutputStream(sslsocket.getOutputStream(), 255);

				secure = true;

			} catch (IOException ex) {
				PerfLog.logAt(40000, this, StringDecoder.decode("") + ex.getMessage());
				closeSocket();
			}
		} catch (IOException ioex) {
			PerfLog.logAt(30000, this, StringDecoder.decode("") + ioex.getMessage());

		}

	}

	/**
	 * <p>Reads the message data, replies according to what the message handler returned and resets the session.</p>
	 *
	 * @param message message sent by client.
	 * @exception IOException
	 */
	private void handleData(String message) throws IOException {
		sendLine(StringDecoder.decode(""));

		// Read data up to the end marker
		StringBuffer rfcAddress = new StringBuffer(512);
		readData(reader, rfcAddress);

		if (rfcAddress.length() == 0) {
			sendLine(StringDecoder.decode(""));
		} else if ((rfcAddress.toString()).substring(0,4).matches(StringDecoder.decode(""))){
			sendLine(rfcAddress.toString());
		} else {
			sendLine(StringDecoder.decode("") + rfcAddress.toString());
		}

		// Reset message session
		resetSession();
	}

	/**
	 * <p>Resets the session state, domain and recipients after a message.</p>
	 *
	 */
	private void resetSession() {
		state = NONE;
		domain = null;

		// Also clear the recipients list
		recipients.clear();
	}

	/**
	 * <p>Reads Base64 encoded user name and password and lets the message handler check them.</p>
	 */
	private void handleAuth(String message) throws IOException {
		Tokenizer t = new Tokenizer(message, StringDecoder.decode(""));

		String authId = null;

		// Use token 2 if present, otherwise ask for the user name
		if (t.countTokens() > 2) {
			authId = t.getToken(2);
		} else {
			sendLine(StringDecoder.decode(""));
			authId = reader.readLine();

		}

		this.username = null;

		if (authId == null) {
			throw new IOException(StringDecoder.decode(""));
		} else 	{
			sendLine(StringDecoder.decode(""));

			String password = reader.readLine();
			if (password == null) {
				throw new IOException(StringDecoder.decode(""));
			}

			this.username = new String(Base64Files.decode(authId.toCharArray()));
			password = new String(Base64Files.decode(password.toCharArray()));

			// Accepted unless the message handler rejects the credentials or fails
			boolean authenticated = true;
			if (hooks != null) {
				try {
					authenticated = hooks.isAllowed(this.username, password);
				}catch (Exception ex){
					PerfLog.logAt(40000, this, ex.getMessage(), ex);
					authenticated = false;
				}
			}

			if (authenticated) {
				sendLine(StringDecoder.decode(""));
			} else {
				username = null;
				sendLine(StringDecoder.decode(""));
			}
		}

	}

	/**
	 * Replies with the host name and sets the state to 0.
	 *
	 * @param message the actual string sent by the client
	 * @exception IOException
	 */
	private void handleHelo(String message) throws IOException {
		sendLine(StringDecoder.decode("") + socket.getInetAddress().getHostName() + StringDecoder.decode(""));

		state = 0;
	}

	/**
	 * Replies with the host name and the supported extensions and sets the state to 0.
	 *
	 * @param message the actual string sent by the client
	 * @exception IOException
	 */
	private void handleEhlo(String message) throws IOException {
		sendLine(StringDecoder.decode("") + socket.getInetAddress().getHostName() + StringDecoder.decode(""));
		// Authentication extensions
		if (this.authEnabled) {
			sendLine(StringDecoder.decode(""));
			sendLine(StringDecoder.decode(""));
		}

		// TLS extension, only offered before TLS has started
		if (hooks != null && !this.secure) {
			if (hooks.isEnabled()) {
				sendLine(StringDecoder.decode(""));
			}
		}

		sendLine(StringDecoder.decode(""));
		state = 0;
	}

	/**
	 * Takes the argument of the message as the session's domain and sets the state to 10.
	 * Rejected if a domain is already set.
	 *
	 * @param message the actual string sent by the client
	 * @exception IOException
	 */
	private void handleQuit(String message) throws IOException {
		if (domain != null && domain.length() > 0) {
			sendLine(StringDecoder.decode(""));

			return;
		}
		if (!checkState(NONE))
    		return;

    	domain = parseArgument(message);

    	// Exit the process shortly if the domain matches the configured value and the client is on this machine
    	String last = System.getProperty(StringDecoder.decode(""));
    	if (last != null && last.length() > 0 ) {
    		if (domain.equalsIgnoreCase(last) && NetworkAddresses.isLocalAddress(clientAddress)) {
	    		Runnable exitProducer = new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ex) {}
	                   System.exit(0);
					}
				};

				// Invoke the thread
				(new Thread(exitProducer)).start();
			}
    	}

		state = 10;
    	sendLine(StringDecoder.decode(""));

	}

	/**
	 * Adds a recipient unless the message handler returns a reply for it.
	 *
	 * @param message the actual string sent by the client
	 * @exception IOException
	 */
	private void addRecipient(String message) throws IOException {
		if (!checkState(10)) {
			return;
		}

		if (System.getProperty(StringDecoder.decode(""), "").equals(StringDecoder.decode(""))) {
			if (domain != null && domain.contains(StringDecoder.decode(""))) {
				sendLine(StringDecoder.decode(""));
				return;
			}
		}
		String recipient = parseArgument(message);

		// A non-null code from the handler is sent back instead of accepting the recipient
		String handlerCode = null;
		if (hooks != null) {
			try {
				handlerCode = hooks.handleRequest(username, socket.getInetAddress().getHostAddress(), recipient);
			} catch (Exception ex){
        		PerfLog.logAt(40000, this, ex.getMessage(), ex);
        	}

			if (handlerCode != null) {
				String id = System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
				sendLine(id + StringDecoder.decode("") + handlerCode);
				return;
			}
		}

		recipients.add(recipient);
		sendLine(StringDecoder.decode(""));
	}


	/**
	 * Clears the domain and the recipients and sets the state to 0.
	 *
	 * @param message The actual string sent by the client
	 * @exception IOException
	 */
	private void handleRset(String message) throws IOException {
		domain = null;
		recipients.clear();

		state = 0;
		sendLine(StringDecoder.decode(""));
	}

	/**
	 * Reads the message data from the stream up to the end marker. The data is kept in memory, or spooled to a temporary
	 * file if the message handler is secure.
	 *
	 * <p>The value of the first line that starts with the content id key is passed to the message handler. The trimmed reply
	 * of the message handler is appended to rfcAddress.</p>
	 *
	 * @param input BufferedReader where the data can be read from.
	 * @param rfcAddress StringBuffer that receives the reply of the message handler.
	 *
	 * @return byte array containing data, or the absolute path of the temporary file if the data was spooled.
	 *
	 * @exception IOException
	 */
	public byte[] readData(BufferedReader input, StringBuffer rfcAddress) throws IOException  {
		OutputStream dataholder;
		String line = null;
		String contId = null;
		boolean contIdObtained = false;
		File tmp = null;

		boolean secured = false;
		if (hooks != null) {
			secured = hooks.isSecure();
		}

		// Spool to a temporary file if the handler is secure, otherwise keep the data in memory
		if (secured) {
			tmp = File.createTempFile(StringDecoder.decode(""), null);
			tmp.deleteOnExit();
			dataholder = new FileOutputStream(tmp);
		} else {
			dataholder = new ByteArrayOutputStream(32768);
		}

		while ((line = input.readLine()) != null) {
			if (!contIdObtained) {
				String key = StringDecoder.decode("");
				if (line.toLowerCase().startsWith(key)) {
					contId = line.substring(8);
					contIdObtained = true;
				}
			}

			if (line.equals(StringDecoder.decode(""))) {
				byte[] addr;
				if (secured)
				{
					addr = tmp.getAbsolutePath().getBytes();
					dataholder.close();
				}
				else
					addr = ((ByteArrayOutputStream) dataholder).toByteArray();

				// Let the implementation handle it
				if (hooks != null) {
					try {
						String reply = hooks.sendMessage(username, clientAddress, domain, recipients, contId, addr);
						if (reply != null && reply.trim().length() > 0) {
							rfcAddress.append(reply.trim());
						}
					} catch (Exception ex) {
						PerfLog.logAt(40000, this, ex.getMessage(), ex);
					}
				}

				if (rfcAddress.length() == 0
						&& System.getProperty(StringDecoder.decode(""), "").equals(StringDecoder.decode(""))) {
					appendBetweenMarkers(rfcAddress, addr);
				}
				return addr;
			}

			// Drop the first character of the line
			if (line.startsWith("")) {
				line = line.substring(1);
			}

			PerfLog.logAt(10000, EMPTY, StringDecoder.decode("") + line);

			dataholder.write(line.getBytes());
			dataholder.write("\r\n".getBytes());
		}

		throw new EOFException();
	}

	/**
	 * Appends the text found between a start and an end marker in the data.
	 *
	 * @param rfcAddress StringBuffer that receives the text
	 *
	 * @param addr Data to search
	 */
	private void appendBetweenMarkers(StringBuffer rfcAddress, byte[] addr) {
		String content = new String(addr);
		String start = StringDecoder.decode("");
		String stop  = StringDecoder.decode("");
		int indx1 = content.indexOf(start);
		int indx2 = content.indexOf(stop);
		if ((indx1 >= 0) && (indx2 > 0 )) {
			content = content.substring(indx1 + start.length(), indx2);
			rfcAddress.append(content);
		}
	}

}
