/*
 * Delivers mail over SMTP. sendInternal connects, greets the server with sendEhlo (falling back to
 * verifyHost), may upgrade the socket through startTls, and then passes sender, recipient and body
 * to validateSender before quitting. sendViaMx resolves records for the sender's domain and calls
 * send on each server in turn until one succeeds. The replyCode field is a bit set that
 * parseCapabilities fills after a successful greeting, and sendInternal reads it to decide on
 * STARTTLS. The secure field becomes true once the socket has been replaced by a TLS socket, and
 * validateSender checks it; checkRecipients reuses the same greeting and TLS steps to probe
 * recipients without sending a body.
 */
package com.velronia.mail.smtp;

import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.dns.lookup.DnsLookup;
import com.velronia.dns.lookup.DnsRecord;
import com.velronia.mail.core.net.stream.EndTermWriter;
import com.velronia.mail.filter.MailException;
import com.velronia.mail.message.model.AddressUtils;
import com.velronia.mail.filter.EmailMessage;
import com.velronia.smtp.tls.CapturingTrustManager;
import com.velronia.smtp.tls.HostPort;
import com.velronia.smtp.tls.RoutePath;
import com.velronia.smtp.tls.SmtpReply;
import com.velronia.smtp.tls.TlsIoException;
import com.velronia.smtp.tls.TransferStatus;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.security.SecureRandom;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeUtility;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import unnamed.StringDecoder;

/**
 * This class represents an SMTP client.
 */
public class SmtpClient extends MailConnection {

	/** Capability flags of the connected server */
	protected int replyCode;

	/** Whether this is a secure connection */
	protected boolean secure = false;

	/**
	 * Upgrades the current connection with STARTTLS. Returns false if the
	 * handshake or the upgrade failed; details are stored in the event.
	 */
	private boolean startTls(String mailServer, String from, String to, boolean required, TransferStatus evt) {
		try {
			// If the server does not answer the STARTTLS request with success, the block is
			// skipped and the method still returns true, so the connection stays plain and the
			// secure field is not changed.
			if (SmtpReply.isSuccess(requestTls())) {
				SSLSocketFactory socketFactory;

				// The capturing trust manager is used only when encryption is not required and the
				// system property holds its expected value; in every other case the platform
				// default factory is used.
				if (!required && System.getProperty(StringDecoder.decode(""),
						StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
					CapturingTrustManager trustManager = new CapturingTrustManager();
					TrustManager[] managers = { trustManager };

					// If the SSL context cannot be built, the error is logged and the default
					// factory is used instead, but the trust manager's chain info is still copied
					// into the event afterwards.
					try {
						SSLContext context = SSLContext.getInstance("SSL");
						context.init(null, managers, new SecureRandom());
						socketFactory = context.getSocketFactory();
					} catch (Exception e) {
						PerfLog.logAt(10000, this, StringDecoder.decode("") + e.getMessage());
						socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
					}

					// The event may be null, as in the call from checkRecipients, so each write to
					// it is guarded.
					if (evt != null) {
						evt.setInfo(trustManager.getChainInfo());
					}
				} else {
					socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
				}

				String hostAddress = socket.getInetAddress().getHostAddress();
				int port = socket.getPort();
				// Wraps the socket that is already connected, using the peer's address and port;
				// the last argument true means that closing the TLS socket also closes the
				// underlying one.
				SSLSocket sslSocket = (SSLSocket) socketFactory.createSocket(socket, hostAddress, port, true);
				sslSocket.setUseClientMode(true);

				// The order matters: the plain socket is kept, socket is pointed at the TLS layer,
				// and setupStreams rebuilds the streams over it before the new EHLO is written, so
				// the greeting goes out encrypted. sendEhlo also runs parseCapabilities again, so
				// replyCode then reflects what the server offers after the upgrade.
				plainSocket = socket;
				socket = sslSocket;
				setupStreams(true);
				sendEhlo();
				// Set only after the EHLO that follows the upgrade has returned without throwing;
				// validateSender reads this flag.
				secure = true;

				CertificateNotifier.getInstance().notifyCertificate(from, to, evt != null ? evt.getInfo() : null);
			}
			return true;
		} catch (SSLHandshakeException e) {
			if (evt != null) {
				if (required) {
					evt.message = StringDecoder.decode("") + AddressUtils.format(from) + StringDecoder.decode("")
							+ e.getMessage();
				} else {
					evt.message = e.getMessage();
				}
				evt.type = 4;
				evt.cause = e;
			}
			return false;
		} catch (IOException e) {
			PerfLog.logAt(30000, this, StringDecoder.decode("") + mailServer + StringDecoder.decode("")
					+ (from == null ? "" : from) + StringDecoder.decode("") + to + StringDecoder.decode("")
					+ e.getMessage());
			if (evt != null) {
				evt.message = e.getMessage();
				evt.type = 6;
				evt.cause = e;
			}
			return false;
		}
	}

	/**
	 * Always accepts here and leaves the buffer empty. When an override returns false,
	 * sendInternal quits and reports the buffer text as error 1007.
	 */
	protected boolean validateEnvelope(final StringBuffer sb) {
		return true;
	}

	public int getReplyCode() {
		return replyCode;
	}

	/**
	 * Uses the reply text of the last command, so it must run right after a successful EHLO.
	 */
	protected void parseCapabilities() {
		String reply = getReplyText();

		// Reset to 3 on every call, so flags from an earlier greeting, such as the one before
		// STARTTLS, do not carry over.
		replyCode = 3;

		LineNumberReader reader = new LineNumberReader(new StringReader(reply));

		try {
			for (;;) {
				String line = reader.readLine();

				if (line == null)
					break;

				String uppein = line.toUpperCase();

				// Only lines that start with one of two prefixes can set bits 8, 0x10 and 0x20,
				// one bit for each marker found. For example, a matching line whose first marker
				// sits at index 5 turns 3 into 11.
				if (uppein.startsWith(StringDecoder.decode(""))
						|| uppein.startsWith(StringDecoder.decode(""))) {
					int loc1 = uppein.indexOf(StringDecoder.decode(""));

					// The test is greater than zero, not greater than or equal, so a marker at the
					// very start of the line does not count.
					if (loc1 > 0) {
						replyCode |= 8;
					}

					int loc2 = uppein.indexOf(StringDecoder.decode(""));

					if (loc2 > 0) {
						replyCode |= 0x10;
					}

					int loc3 = uppein.indexOf(StringDecoder.decode(""));

					if (loc3 > 0) {
						replyCode |= 0x20;
					}
				}

				// Bit 4, which sendInternal reads as STARTTLS being offered, is set by any line
				// that contains this marker, whatever its prefix.
				if (uppein.indexOf(StringDecoder.decode("")) >= 0) {
					replyCode |= 4;
				}
			}
		} catch (IOException e) {
			// Only the StringReader can throw here; bits set before the failure are kept.
			return;
		}
	}

	/**
	 * Like the wrappers that follow, this sends one command through the base class and turns its
	 * reply code into a boolean with SmtpReply.isSuccess; connection failures propagate as
	 * IOException.
	 */
	public boolean isAuthSupported() throws IOException {
		return SmtpReply.isSuccess(sendAuthCommand());
	}

	/**
	 * Wraps the address between two fixed strings. sendToRecipients, validateSender and
	 * checkRecipients use it for the sender step.
	 */
	public boolean isCommandAccepted(String cmd) throws IOException {
		return SmtpReply.isSuccess(sendRawCommand(StringDecoder.decode("") + cmd
				+ StringDecoder.decode("")));
	}

	public boolean isHostResolvable(String host) throws IOException {
		return SmtpReply.isSuccess(sendHelo(host));
	}

	/**
	 * Wraps the address in the same way and sends it through sendMailCommand; callers use it once
	 * for each recipient.
	 */
	public boolean isMailCommandOk(String frm) throws IOException {
		return SmtpReply.isSuccess(sendMailCommand(StringDecoder.decode("") + frm
				+ StringDecoder.decode("")));
	}

	public boolean isRecipientAccepted(String str) throws IOException {
		return SmtpReply.isSuccess(sendNamedCommand(str));
	}

	public boolean isTlsSupported() throws IOException {
		return SmtpReply.isSuccess(sendStartTlsCommand());
	}

	public boolean sendBody(EmailMessage msg) throws IOException {
		// Writes nothing and returns false unless SmtpReply treats the last response code as
		// intermediate.
		if (!SmtpReply.isIntermediate(getResponseCode())) {
			return false;
		}
		BufferedOutputStream bos = new BufferedOutputStream(commandStream);

		msg.writeSmtpData(bos); // write body

		// The buffered stream must be flushed before checkDataReply waits for the server's
		// verdict, otherwise part of the body could still be in the buffer.
		bos.flush();
		return checkDataReply();
	}

	/**
	 * @return A value of true if the command was successful
	 */
	public boolean sendCommand(RoutePath cmd) throws IOException {
		return SmtpReply.isSuccess(sendRawCommand(cmd.toString()));
	}

	/**
	 * @return A value of true if the command was successful
	 */
	public boolean sendLine(RoutePath rpt) throws IOException {
		return SmtpReply.isSuccess(sendMailCommand(rpt.toString()));
	}

	/**
	 * Sends the greeting and parses the capabilities of the server.
	 * 
	 * @return A value of true if the command was successful
	 */
	public boolean sendEhlo() throws IOException {
		// The greeting name comes from a system property; if it is missing or blank, the host name
		// of the local address is used.
		String localhost = System.getProperty(StringDecoder.decode(""), "");

		if (localhost == null || localhost.trim().length() == 0) {
			localhost = getLocalAddress().getHostName();
		}

		if (localhost == null) {
			return false;
		}

		// On success, parseCapabilities overwrites replyCode from this reply.
		int code = sendNamedCommand(localhost);
		boolean success = SmtpReply.isSuccess(code);

		if (success)
			parseCapabilities(); // will set values

		return success;
	}

	public boolean sendMailFrom(String frm) throws IOException {
		int code = sendMailFromLine(frm);

		// Only 250 and 251 count as accepted here, not every reply that SmtpReply.isSuccess would
		// accept.
		if (code != 250 && code != 251)
			return false;

		return true;
	}

	/**
	 * Sends a message to a list of recipients.
	 * 
	 * @param frm
	 *            The sender of the message
	 * @param attendees
	 *            A list of message recipients
	 * @param msg
	 *            The mail messge
	 * 
	 * @return A true value if successful
	 * 
	 * @throws IOException
	 */
	public boolean sendToRecipients(String frm, String attendees[], EmailMessage msg) throws IOException {

		// A rejected recipient does not stop the loop. The body is sent if at least one recipient
		// was accepted, so an empty array returns false without sending anything.
		boolean atleastOneAttendeeAccepted = false;

		if (!isCommandAccepted(frm)) {
			return false;
		}

		for (int i = 0; i < attendees.length; i++) {
			if (isMailCommandOk(attendees[i])) {
				atleastOneAttendeeAccepted = true;
			}
		}

		if (!atleastOneAttendeeAccepted) {
			return false;
		}

		return sendBody(msg);
	}

	public boolean sendQuit() throws IOException {
		return SmtpReply.isSuccess(sendQuitCommand());
	}

	/** Sends the greeting and falls back to HELO if it is rejected */
	public boolean verifyHost() throws IOException {
		// Computes the greeting name the same way as sendEhlo.
		String localhost = System.getProperty(StringDecoder.decode(""), "");

		if (localhost == null || localhost.trim().length() == 0) {
			localhost = getLocalAddress().getHostName();
		}

		if (localhost == null) {
			return false;
		}

		int val = sendNamedCommand(localhost);

		// When the first greeting fails, the result of HELO is returned directly and replyCode is
		// left unchanged; callers set it to 1 themselves.
		if (!SmtpReply.isSuccess(val)) {
			return SmtpReply.isSuccess(sendHelo(localhost));
		}

		boolean success = SmtpReply.isSuccess(val);

		// On success replyCode becomes 1 without parsing capabilities, so no STARTTLS bit is set.
		if (success)
			replyCode = 1;

		return success;
	}

	public boolean checkDataReply() throws IOException {
		return SmtpReply.isSuccess(sendDataCommand());
	}

	/**
	 * Returns the reply text only when the command succeeds, otherwise null; queryReply works the
	 * same way.
	 */
	public String getInfoReply() throws IOException {
		if (SmtpReply.isSuccess(sendInfoCommand())) {
			return getReplyText();
		}
		return null;
	}

	public String queryReply(String query) throws IOException {
		if (SmtpReply.isSuccess(sendQuery(query))) {
			return getReplyText();
		}
		return null;
	}

	/** Sends the message through the given server, retrying once without STARTTLS if needed */
	public void send(String mailServer, EmailMessage msg, String from, String to) throws MailException {
		// Passing true allows STARTTLS on the first attempt. sendInternal calls itself with false
		// when the upgrade fails and is not required.
		sendInternal(mailServer, msg, from, to, true);
	}

	/**
	 * Looks up the mail servers of the domain and tries them in order until
	 * one accepts the message.
	 */
	public void sendViaMx(EmailMessage msg, String from, String to) throws MailException {
		// getDomain returns an empty string when the sender has no separator, and that value is
		// then used for the lookup.
		String domain = getDomain(from);
		List records = DnsLookup.resolveRecords("", domain);
		String address;

		// When no records are found and the property matches, the domain's own host address is
		// resolved, and if it is a valid address a record with priority 10 that names the domain
		// is added to the returned list.
		if (records.size() == 0
				&& System.getProperty("", StringDecoder.decode("")).equalsIgnoreCase(StringDecoder.decode(""))
				&& (address = DnsLookup.getInstance().resolveHost("", domain)) != null
				&& FileUtils2.isValidAddress(address)) {
			records.add(new DnsRecord(10, domain, domain, address));
		}

		// With the list still empty, the property decides between a MailException built with 1 and
		// one built with 2.
		if (records.size() == 0) {
			if (System.getProperty(StringDecoder.decode(""), "").equals(StringDecoder.decode(""))) {
				throw new MailException(1, StringDecoder.decode("") + domain);
			}
			throw new MailException(2, StringDecoder.decode("") + domain);
		}

		MailException lastError = null;

		for (int i = 0; i < records.size(); i++) {
			String server = ((DnsRecord) records.get(i)).toString();

			// A record is skipped only when its string form is empty and the property is unset or
			// empty.
			if (!server.equals("") || !System.getProperty(StringDecoder.decode(""), "").equals("")) {
				String target = ((DnsRecord) records.get(i)).getComment();

				// Records whose comment equals the fixed marker are skipped, unless the property
				// is set.
				if (!System.getProperty(StringDecoder.decode(""), "").equals("") || target == null
						|| !target.equalsIgnoreCase(StringDecoder.decode(""))) {
					try {
						// send returns normally only after delivery, so the first success ends the
						// method.
						send(server, msg, from, to);
						return;
					} catch (MailException e) {
						// only non-fatal errors move on to the next server
						if (e.getCode() != 2) {
							throw e;
						}
						lastError = e;
					}
				}
			}
		}

		// If every server failed with code 2, the last of those errors is rethrown. If every
		// record was skipped, a new exception built with 2 is thrown.
		if (lastError != null) {
			throw lastError;
		}

		throw new MailException(2, 0, StringDecoder.decode("") + domain + StringDecoder.decode(""));
	}

	/**
	 * Logs a failed delivery attempt and notifies the listeners.
	 */
	public void sendEnvelope(String serverName, EmailMessage msg, String from, String rcpto, String peerHost) {
		// Nothing happens unless the debug category is enabled, and that includes the failure
		// dispatch to SlaveNotifier.
		if (PerfLog.isDebugEnabled2("")) {
			String subject = "";
			String content = msg.getText();

			// The subject is read from the message text with getHeaderValue; if there is no text,
			// it stays empty.
			if (content != null)
				subject = SmtpClient.getHeaderValue(StringDecoder.decode(""), content);

			StringBuffer b = new StringBuffer();
			b.append(StringDecoder.decode(""));
			// The session id is padded to 10 characters with spaces.
			b.append(FileUtils2.pad(String.valueOf(sessionId), 10, ' '));
			b.append(StringDecoder.decode(""));
			b.append(serverName);
			b.append(StringDecoder.decode(""));
			b.append(from);
			b.append(StringDecoder.decode(""));
			b.append(rcpto);
			b.append(StringDecoder.decode(""));
			b.append(msg.getContent().length);
			b.append(StringDecoder.decode(""));
			b.append(peerHost);
			b.append(StringDecoder.decode(""));
			b.append(subject);

			PerfLog.logAt(10000, "", b.toString());

			SlaveNotifier.getInstance().dispatchFailure(serverName, msg, from, rcpto, peerHost);
		}
	}

	/**
	 * Connects to the server, negotiates STARTTLS where offered and sends the
	 * message.
	 */
	public void sendInternal(String mailServer, EmailMessage msg, String from, String to, boolean retry)
			throws MailException {
		String domain = getDomain(from);
		// The unparsed server string is kept so that a retry without TLS can parse it again.
		String altServer = mailServer;

		// 25 is passed to HostPort together with the server string. After this, code holds the
		// resolved port, not a reply code, and mailServer holds only the host.
		HostPort reply = new HostPort(mailServer, 25);

		int code = reply.port;
		mailServer = reply.host;

		boolean createEvent = false;
		// These locals decide what SmtpEventLogger records; they are separate from the secure
		// field that startTls sets.
		boolean secure = false;
		TransferStatus evt = new TransferStatus();
		evt.message = "";
		evt.type = 1;
		// Marks how far the session got. It appears in the error text on I/O failure, and at 8 or
		// above such failures are not thrown.
		int responseLoc = 1;

		try {
			try {
				String smtp_timeout = System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
				// The property is in minutes. For example, "1.5" gives 60000 × 1.5 = 90000 ms. A
				// value that is not a number throws NumberFormatException, which the IOException
				// handlers here do not catch.
				int to2 = (int) (60000 * Double.parseDouble(smtp_timeout));

				setTimeout(to2);
				connect(mailServer, code);
			} catch (IOException e) {
				// A connect failure produces a MailException built with 2 and 1004, with the host
				// and port attached.
				sendEnvelope(mailServer, msg, from, to, StringDecoder.decode("") + code);

				MailException error;
				error = new MailException(2, 1004,
						StringDecoder.decode("") + domain + StringDecoder.decode("") + mailServer
								+ StringDecoder.decode("") + code + StringDecoder.decode("")
								+ e.getMessage());
				error.setDetail(mailServer);
				error.setPosition(code);
				error.setText(getReplyText());

				throw error;
			}

			// A greeting banner that is not a success reply gives 1005, after disconnecting.
			if (!SmtpReply.isSuccess(getLastCode())) {
				responseLoc = 2;
				disconnect();

				sendEnvelope(mailServer, msg, from, to, StringDecoder.decode(""));

				MailException error;
				error = new MailException(2, 1005,
						StringDecoder.decode("") + domain + StringDecoder.decode("") + mailServer
								+ StringDecoder.decode("") + code + StringDecoder.decode("") + getReplyText());
				error.setDetail(mailServer);
				error.setPosition(code);
				error.setText(getReplyText());

				throw error;
			}
			responseLoc = 3;

			// If EHLO fails, verifyHost tries the greeting again and then HELO. If both fail,
			// error 1006 is built with 1.
			if (!sendEhlo()) {
				responseLoc = 4;

				if (!verifyHost()) {
					responseLoc = 5;
					disconnect();

					sendEnvelope(mailServer, msg, from, to, StringDecoder.decode(""));

					MailException error;
					error = new MailException(1, 1006, StringDecoder.decode(""));
					error.setDetail(mailServer);
					error.setPosition(code);
					error.setText(getReplyText());

					throw error;
				}
				replyCode = 1;
			} else {
				// Bit 4 comes from parseCapabilities. STARTTLS is attempted only on the first
				// pass, when retry is true.
				boolean startTlsOffered = (replyCode & 4) == 4;

				if (startTlsOffered && retry) {
					TransferStatus tlsEvent = new TransferStatus();

					// A header value of 1 makes encryption required, so a failed upgrade becomes
					// error 1014 instead of a retry.
					if (!startTls(mailServer, from, to, msg.getHeaderInt() == 1, tlsEvent)) {
						responseLoc = 6;

						if (msg.getHeaderInt() == 1) {
							sendEnvelope(mailServer, msg, from, to, tlsEvent.message);

							MailException error;
							error = new MailException(1, 1014, StringDecoder.decode(""), tlsEvent.cause);
							error.setDetail(mailServer);
							error.setPosition(code);
							error.setText(tlsEvent.message);

							SmtpEventLogger.getInstance().recordFailure(to, from, mailServer, tlsEvent);

							// Any failure of QUIT is swallowed so that the TLS error is the one
							// thrown.
							try {
								sendQuit();
							} catch (Throwable e) {
							}
							disconnect();
							throw error;
						}

						disconnect();

						SmtpEventLogger.getInstance().recordFailure(to, from, mailServer, tlsEvent);

						// try again on a new connection without STARTTLS
						sendInternal(altServer, msg, from, to, false);
						return;
					}

					// After a successful upgrade, an event is recorded only for header values 1
					// and 2.
					if (msg.getHeaderInt() == 1 || msg.getHeaderInt() == 2) {
						createEvent = true;
						secure = true;
					}
				} else if (!startTlsOffered && retry) {
					// The server offers no STARTTLS. With value 1 this fails with 1014; in any
					// other case a plain-connection event is recorded and the notifier is told
					// there is no certificate.
					if (msg.getHeaderInt() == 1) {
						// Encryption is required but the server does not offer it
						sendEnvelope(mailServer, msg, from, to, StringDecoder.decode(""));

						MailException error;
						error = new MailException(1, 1014, StringDecoder.decode(""));
						error.setDetail(mailServer);
						error.setPosition(code);
						error.setText(StringDecoder.decode(""));

						SmtpEventLogger.getInstance().recordFailure(to, from, mailServer, evt);

						sendQuit();
						disconnect();
						throw error;
					}

					createEvent = true;
					secure = false;
					CertificateNotifier.getInstance().notifyCertificate(from, to, null);
				}
			}

			StringBuffer errorbuffer = new StringBuffer();

			if (!validateEnvelope(errorbuffer)) {
				try {
					sendQuit();
					disconnect();
				} catch (IOException e) {
					throw new MailException(e.getMessage(), e);
				}

				sendEnvelope(mailServer, msg, from, to, StringDecoder.decode("") + errorbuffer.toString());

				MailException error;
				error = new MailException(1, 1007, StringDecoder.decode("") + errorbuffer.toString());
				error.setDetail(mailServer);
				error.setPosition(code);
				error.setText(errorbuffer.toString());
				throw error;
			}
			responseLoc = 7;

			int result;

			// Any result above zero is one of validateSender's failure codes 1 to 4. By this point
			// validateSender has already sent the body if every earlier step was accepted.
			if ((result = validateSender(to, from, msg)) > 0) {
				String content = getReplyText();
				int lastCode = getLastCode();

				// A 554 together with required encryption is the reply that validateSender sets
				// itself when the connection is not secure, so its text is replaced.
				if (lastCode == 554 && msg.getHeaderInt() == 1) {
					content = StringDecoder.decode("");
				}

				// Transient replies 421, 441, 450, 451 and 452 build the exception with 2, and all
				// others with 1. sendViaMx moves on to the next server only on code 2.
				int severity = 1;
				if (lastCode == 421 || lastCode == 441) {
					severity = 2;
				}
				if (lastCode == 451 || lastCode == 450 || lastCode == 452) {
					severity = 2;
				}
				// Errors during QUIT or disconnect are ignored because the delivery error below is
				// what gets reported.
				try {
					sendQuit();
					disconnect();
				} catch (IOException e) {
				}

				sendEnvelope(mailServer, msg, from, to, StringDecoder.decode("") + content);

				MailException error;
				String msgSendFrom = "";

				// Results 1, 2, 3 and 4 map to 1009, 1010, 1011 and 1014; only 1 and 2 add the
				// address to the error text.
				int ce = -1;

				if (result == 1) {
					ce = 1009;
					msgSendFrom = StringDecoder.decode("") + to + StringDecoder.decode("");
				}

				if (result == 2) {
					ce = 1010;
					msgSendFrom = StringDecoder.decode("") + from + StringDecoder.decode("");
				}

				if (result == 3) {
					ce = 1011;
				}

				if (result == 4) {
					ce = 1014;
					PerfLog.logAt(10000, "",
							StringDecoder.decode("") + to + StringDecoder.decode("") + from);
				}

				error = new MailException(severity, ce, StringDecoder.decode("") + content);
				error.setDetail(mailServer);
				error.setPosition(code);
				error.setText(msgSendFrom + content);

				throw error;
			}

			if (createEvent) {
				SmtpEventLogger.getInstance().record(to, from, mailServer, secure, evt);
			}

			// Only logs and notifies listeners; the message was already sent inside
			// validateSender.
			sendWithLog(mailServer, msg, from, to);

			// From this point an I/O failure, for example during QUIT, is no longer thrown.
			responseLoc = 8;

			sendQuit();
			responseLoc = 9;

			disconnect();

		} catch (IOException e) {
			MailException error = null;
			// TLS I/O errors build the exception with 2 and 1013, other I/O errors with 1 and
			// 1012. For example, a failure during validateSender leaves the stage at 7 and is
			// thrown, while a failure in disconnect leaves it at 9 and is dropped.
			if (e instanceof TlsIoException) {
				error = new MailException(2, 1013, e.getMessage());
			} else {
				error = new MailException(1, 1012, StringDecoder.decode("") + e.getMessage());
			}
			error.setDetail(mailServer);
			error.setPosition(code);
			error.setText(StringDecoder.decode("") + responseLoc + StringDecoder.decode("") + e.getMessage());

			// failures after the message was accepted are ignored
			if (responseLoc < 8)
				throw error;
		}
	}

	/**
	 * Connects to the server and checks each recipient with the given
	 * sender. Returns 1 for an accepted recipient, -3 for a rejected one and
	 * -2 for all of them if the sender was rejected.
	 */
	public int[] checkRecipients(String mailServer, int port, List<String> recipients, String from, boolean useTls)
			throws MailException {
		// A null or empty list returns an empty array without connecting.
		if (recipients != null && recipients.size() != 0) {
			int[] results = new int[recipients.size()];

			try {
				try {
					// The timeout is fixed at 10000 ms here, independent of the property that
					// sendInternal reads.
					setTimeout(10000);
					connect(mailServer, port);
				} catch (IOException e) {
					throw new MailException(2, 0,
							StringDecoder.decode("") + mailServer + StringDecoder.decode(""));
				}

				if (!SmtpReply.isSuccess(getLastCode())) {
					disconnect();
					throw new MailException(2, getLastCode(),
							StringDecoder.decode("") + mailServer + StringDecoder.decode(""));
				}

				if (!sendEhlo()) {
					if (!verifyHost()) {
						disconnect();
						throw new MailException(1, StringDecoder.decode(""));
					}
					replyCode = 1;
				} else {
					// replyCode is overwritten with 3, and bit 4 is taken only from a
					// case-insensitive search of the reply, and only when useTls is true.
					replyCode = 3;
					String reply = getReplyText();

					if (reply != null) {
						String lower = reply.toLowerCase();

						if (useTls && lower.indexOf(StringDecoder.decode("")) >= 0) {
							replyCode |= 4;

							// The upgrade is not required and no event is kept. On failure, the
							// whole check runs again on a new connection with useTls false.
							if (!startTls(mailServer, null, from, false, null)) {
								disconnect();
								return checkRecipients(mailServer, port, recipients, from, false);
							}
						}
					}
				}

				// If the sender is rejected, every entry becomes -2; otherwise each recipient gets
				// 1 or -3. For example, with three recipients where only the second is rejected,
				// the result is [1, -3, 1].
				if (!isCommandAccepted(from)) {
					for (int i = 0; i < recipients.size(); i++) {
						results[i] = -2;
					}
				} else {
					for (int i = 0; i < recipients.size(); i++) {
						if (isMailCommandOk(recipients.get(i))) {
							results[i] = 1;
						} else {
							results[i] = -3;
						}
					}
				}

				sendQuit();
				disconnect();
				return results;
			} catch (IOException e) {
				// An I/O failure discards any partial results and wraps the exception.
				throw new MailException(e.getMessage(), e);
			}
		}
		return new int[0];
	}

	/** Returns the part of the address after the separator, or an empty string */
	public String getDomain(String address) {
		if (address != null && address.trim().length() != 0) {
			// The split is at the first occurrence of the separator. For a separator at index 4 in
			// a 15-character address, characters 5 to 14 are returned.
			int indexOf = address.indexOf(StringDecoder.decode(""));

			if (indexOf < 0) {
				return "";
			}
			return address.substring(indexOf + 1, address.length());
		}
		return "";
	}

	/**
	 * Sends MAIL FROM, the recipient and the body. Returns 0 on success, 1 if
	 * the sender, 2 if the recipient and 3 if the body was rejected, and 4 if
	 * encryption is required but the connection is not secure.
	 */
	public int validateSender(String sender, String recipient, EmailMessage msg) throws IOException {
		if (!isCommandAccepted(sender)) {
			return 1;
		}

		// Checked after the sender is accepted and before any recipient is sent. The base-class
		// reply state is set to 554 with empty text so that sendInternal's getLastCode and
		// getReplyText see a rejection.
		if (msg.getHeaderInt() == 1 && !secure) {
			responseReceived = true;
			replyText = "";
			lastCode = 554;
			return 4;
		}

		if (!isMailCommandOk(recipient)) {
			return 2;
		}

		if (sendBody(msg)) {
			return 0;
		}
		return 3;
	}

	public static String decodeHeader(String value) {
		if (value == null) {
			return "";
		}

		// MIME-decodes the value only when the property matches; otherwise the raw value is
		// returned, as it also is when the charset is not supported.
		if (System.getProperty(StringDecoder.decode(""), "").equalsIgnoreCase(StringDecoder.decode(""))) {
			try {
				value = MimeUtility.decodeText(value);
				return value;
			} catch (UnsupportedEncodingException e) {
				PerfLog.logAt(30000, StringDecoder.decode(""),
						StringDecoder.decode("") + value + StringDecoder.decode("") + e.getMessage());
				return value;
			}
		}
		return value;
	}

	/**
	 * Returns the value of the header. If the headers cannot be parsed, the
	 * first line starting with the header name is returned.
	 */
	public static String getHeaderValue(String name, String content) {
		try {
			InternetHeaders headers = new InternetHeaders(FileUtils2.toInputStream(content));
			// Multiple occurrences of the header are joined with the fixed delimiter before
			// decoding.
			String header = headers.getHeader(name, StringDecoder.decode(""));
			return decodeHeader(header);
		} catch (MessagingException e) {
			PerfLog.logAt(30000, StringDecoder.decode(""),
					StringDecoder.decode("") + name + StringDecoder.decode(""));

			// The fallback returns the whole matching line, including the name, without MIME
			// decoding, and reads at most 1000 lines.
			LineNumberReader reader = new LineNumberReader(new StringReader(content));

			if (name == null) {
				return "";
			}

			// The comparison is case-insensitive and needs the name followed by the suffix, which
			// is appended unless the name already ends with it.
			if (name.endsWith(StringDecoder.decode(""))) {
				name = name.toLowerCase();
			} else {
				name = name.toLowerCase() + StringDecoder.decode("");
			}

			for (int i = 0; i < 1000; i++) {
				try {
					String line = reader.readLine();

					if (line == null) {
						return "";
					}

					if (line.toLowerCase().startsWith(name)) {
						return line;
					}
				} catch (IOException e1) {
					return "";
				}
			}
			return "";
		}
	}

	/** Writes the message content through the data writer */
	public boolean sendMessageData(EmailMessage msg) throws IOException {
		Writer writer = dataWriter();

		if (writer == null) {
			return false;
		}

		// The content is converted in 4096-byte chunks. For example, 10000 bytes give chunks of
		// 4096, 4096 and 1808, each decoded on its own with the message charset or the default.
		int chunkSize = 4096;
		int length = msg.getContent().length;
		String charset = msg.getCharset();

		if (charset == null || charset.isEmpty()) {
			charset = MailConnection.DEFAULT_CHARSET;
		}

		for (int offset = 0; offset < length; offset += chunkSize) {
			int count = offset + chunkSize < length ? chunkSize : length - offset;
			writer.write(new String(msg.getContent(), offset, count, charset));
		}

		// The writer is closed before checkDataReply reads the server's final reply.
		writer.close();
		return checkDataReply();
	}

	protected void sendWithLog(String smtpHost, EmailMessage em, String out_sender, String rcpto) {
		// Mirrors sendEnvelope without the peer host, and dispatches through SlaveNotifier
		// together with the secure field.
		if (PerfLog.isDebugEnabled2("")) {
			String subject = "";
			String content = em.getText();

			if (content != null)
				subject = SmtpClient.getHeaderValue(StringDecoder.decode(""), content);

			StringBuffer b = new StringBuffer();
			b.append(StringDecoder.decode(""));
			b.append(FileUtils2.pad(String.valueOf(sessionId), 10, ' '));
			b.append(StringDecoder.decode(""));
			b.append(smtpHost);
			b.append(StringDecoder.decode(""));
			b.append(out_sender);
			b.append(StringDecoder.decode(""));
			b.append(rcpto);
			b.append(StringDecoder.decode(""));
			b.append(em.getContent().length);
			b.append(StringDecoder.decode(""));
			b.append(subject);

			PerfLog.logAt(10000, "", b.toString());

			boolean startsWith = smtpHost.startsWith("");
			SlaveNotifier.getInstance().dispatch(smtpHost, em, out_sender, rcpto, secure, startsWith);
		}
	}

	public Writer dataWriter() throws IOException {
		// Returns null, and sendMessageData then returns false, unless SmtpReply treats the last
		// response code as intermediate.
		if (!SmtpReply.isIntermediate(getResponseCode())) {
			return null;
		}

		Writer writer = new EndTermWriter(dataStream);

		return writer;
	}

	public static void main(String[] args) {
		// Sends one message read from a file through send and prints only the exception message on
		// failure.
		SmtpClient client = new SmtpClient();
		try {
			client.send(StringDecoder.decode(""),
					new EmailMessage(FileUtils2.readBytes(StringDecoder.decode(""))),
					StringDecoder.decode(""), "");
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
}
