/*
 * Keeps a spool directory of mail messages whose delivery failed and retries them later. Messages
 * enter through addRecipients, which hands each one to sendAsync; that method delivers on a new
 * thread and, on an exception, writes the message into the spool directory through storeMessage.
 * processSpoolFiles walks the spool files and, for each one, waits, deletes it when its name stamp
 * is too old, gives it up after maxRetries attempts (optionally sending a notice built by
 * sendFailureNotice), or redelivers it. The entries map, keyed by spool file name, is the
 * in-memory retry state shared by these methods; the constructor creates it, registers the
 * instance with TaskRegistry and starts a thread running a RefreshTask.
 */
package com.velronia.wefmanager.mail;

import com.velronia.sradef.auth.BaseHandler;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.util.CounterStore;
import com.velronia.util.FileUtils2;
import com.velronia.util.TaskRegistry;
import com.velronia.util.WildcardFileFilter;
import com.velronia.perflog.PerfLog;
import com.velronia.mail.filter.EmailMessage;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.mail.filter.MailException;
import com.velronia.w.callbacks.StoredItem;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.wefmanager.support.StorageDirectories;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeMessage;

/**
 * Spools messages given to the Mail server for later retry.
 */
public class MessageSpool implements StoredItem {

	private final static String EMPTY = "";

	/**
	 * Lazily created by getInstance and then reused for every later call.
	 */
	private static MessageSpool instance = null;

	/**
	 * When true, a message that is given up is answered with a failure notice; the constructor
	 * sets it to false.
	 */
	boolean sendFailures;

	private static final Object logKey = EMPTY;

	/**
	 * Retry state per spool file name: attempt count, label and time of the last attempt. It lives
	 * only in memory, so a spool file with no entry is treated as new in processSpoolFiles.
	 */
	private HashMap<String, SearchEntry> entries;

	/**
	 * Set to 30 by the constructor; a file is given up on the first pass where its attempt count
	 * exceeds this value. It also scales the expiry age in deleteIfExpired.
	 */
	long maxRetries;

	/**
	 * Minimum wait between two attempts on the same file. With 30 the wait is 30 * 60 * 1000 =
	 * 1,800,000 ms, so a file last tried 20 minutes ago is skipped.
	 */
	long maxAgeMinutes = 30;

	/**
	 * Stack trace captured by release and reported through getChecksum.
	 */
	private String trace;

	public static MessageSpool getInstance() {
		if (instance == null) {
			instance = new MessageSpool();
		}
		return instance;
	}

	@Override
	public String getChecksum() {
		// Stays null until release runs; the constructor calls release, so it is normally set.
		if (trace == null) {
			return EMPTY;
		} else {
			return trace;
		}
	}

	/**
	 * Retries delivery of the messages in the spool directory
	 */
	final void processSpoolFiles() {
		// Directory index 2 is the spool directory, the same one written by storeMessage and
		// counted by countFiles.
		File f = new File(StorageDirectories.getInstance().getDirectoryPath(2));
		PerfLog.logAt(10000, this, unnamed.A.j("") + f.getAbsolutePath());
		File[] fileSet = f.listFiles(createFilter());

		long l = System.currentTimeMillis();
		for (int i = 0; i < fileSet.length; i++) {
			SearchEntry entry = null;
			entry = (SearchEntry) entries.get(fileSet[i].getName());
			// Skips a file whose entry was updated within the last maxAgeMinutes; a file with no
			// entry is never skipped here.
			if (entry != null
					&& entry.lastModified > System.currentTimeMillis() - maxAgeMinutes * 60 * 1000) {
				if (PerfLog.isDebugEnabled2(logKey)) {
					PerfLog.logAt(10000, logKey, unnamed.A.j("") + fileSet[i].getName()
							+ unnamed.A.j("") + maxAgeMinutes + unnamed.A.j(""));
				}
				continue;
			}

			// Expiry by the name stamp is checked before the retry count, so an expired file is
			// deleted without any failure notice.
			if (deleteIfExpired(fileSet[i])) {
				if (PerfLog.isDebugEnabled2(logKey)) {
					PerfLog.logAt(10000, logKey, unnamed.A.j("") + fileSet[i].getName() + unnamed.A.j(""));
				}
				continue;
			}

			// A file on disk with no entry, such as one left from an earlier run, starts with a
			// new SearchEntry.
			if (entry == null) {
				entry = new SearchEntry();
			}

			if (entry.attempts > maxRetries) {
				// Too many attempts: send a failure notice and delete the spooled file
				PerfLog.logAt(10000, logKey,
						unnamed.A.j("") + fileSet[i] + unnamed.A.j(""));

				// The file is read again as text for the notice; read errors are only logged, and
				// the file is still deleted below.
				if (sendFailures) {
					try {
						String message = FileUtils2
								.readFileAsString(fileSet[i]);
						String reason = unnamed.A.j("");
						// Passes -1 as the SMTP code, so sendFailureNotice adds no code-specific
						// text to the reason.
						sendFailureNotice(message, -1, reason, fileSet[i].getName());
					} catch (FileNotFoundException ex) {
						PerfLog.logAt(40000, this, ex.getMessage());
					} catch (IOException ex) {
						PerfLog.logAt(40000, this, ex.getMessage());
					}
				}

				if (PerfLog.isDebugEnabled2(logKey)) {
					PerfLog.logAt(10000, logKey, unnamed.A.j("") + fileSet[i].getName()
							+ unnamed.A.j("") + maxRetries + unnamed.A.j(""));
				}
				// The entry is dropped before the delete. If the delete fails, the file survives
				// and is picked up on the next pass with a new entry.
				entries.remove(fileSet[i].getName());
				if (!fileSet[i].delete()) {
					PerfLog.logAt(30000, this, unnamed.A.j("") + fileSet[i].getName());
				}

			} else {
				try {
					byte[] bytes = FileUtils2.readFileBytes(fileSet[i]);
					PerfLog.logAt(10000, this, unnamed.A.j("") + fileSet[i].getName());
					if (PerfLog.isDebugEnabled2(logKey)) {
						PerfLog.logAt(10000, logKey, unnamed.A.j("") + fileSet[i].getName());
					}
					EmailMessage mailMessage = new EmailMessage(bytes);

					// If the message could not be delivered, save it
					if (!deliver(bytes, mailMessage.getText()) && !EmailValidator.saveMessage(EMPTY, mailMessage, false)) {
						// Because of the short-circuit, saveMessage runs only when deliver returns
						// false, and the exception is thrown only when both fail. Either success
						// leads to the file being deleted and its entry dropped.
						throw new MailException("the message could not be kept in the spool");
					}
					PerfLog.logAt(10000, this, unnamed.A.j("") + fileSet[i].getName());
					if (PerfLog.isDebugEnabled2(logKey)) {
						PerfLog.logAt(10000, logKey, unnamed.A.j("") + fileSet[i].getName()
								+ unnamed.A.j(""));
					}
					if (!fileSet[i].delete()) {
						PerfLog.logAt(30000, this, unnamed.A.j("") + fileSet[i].getName());
					}
					entries.remove(fileSet[i].getName());
				} catch (IOException ex) {
					// A read or I/O failure counts as one more attempt and restamps lastModified,
					// so the file then waits maxAgeMinutes before its next try.
					PerfLog.logAt(40000, this, ex.getMessage());
					entry.attempts++;
					entry.label = fileSet[i].getName();
					entry.lastModified = System.currentTimeMillis();
					if (PerfLog.isDebugEnabled2(logKey)) {
						PerfLog.logAt(10000, logKey, unnamed.A.j("")
								+ fileSet[i].getName() + unnamed.A.j("") + entry.attempts);
					}
					// The label equals the file name, so the entry is stored under the same key
					// that the lookup at the top of the loop uses.
					entries.put(entry.label, entry);
				} catch (MailException ex) {
					// Code 1 is handled as final: the entry is dropped, a notice may be sent and
					// the file is deleted, with no further retry. Any other code counts as a
					// failed attempt.
					if (ex.getCode() == 1) {
						entries.remove(fileSet[i].getName());
						PerfLog.logAt(10000, this, unnamed.A.j("") + fileSet[i]
								+ unnamed.A.j("") + ex.getMessage());
						if (PerfLog.isDebugEnabled2(logKey)) {
							PerfLog.logAt(10000, logKey, unnamed.A.j("")
									+ fileSet[i].getName() + unnamed.A.j("")
									+ ex.getMessage());
						}
						if (sendFailures) {
							try {
								String message = FileUtils2
										.readFileAsString(fileSet[i]);
								// The exception's type becomes the SMTP code, which selects the
								// reason text in sendFailureNotice's switch.
								sendFailureNotice(message, ex.getType(),
										ex.getMessage(),
										fileSet[i].getName());
							} catch (FileNotFoundException ex1) {
								PerfLog.logAt(40000, this, ex1.getMessage());
							} catch (IOException ex1) {
								PerfLog.logAt(40000, this, ex1.getMessage());
							}
						}
						if (!fileSet[i].delete()) {
							PerfLog.logAt(30000, this, unnamed.A.j("") + fileSet[i].getName());
						}

					} else {
						PerfLog.logAt(10000, logKey, unnamed.A.j("") + fileSet[i]
								+ unnamed.A.j("") + entry.attempts + unnamed.A.j("") + ex.getMessage());
						entry.attempts++;
						entry.label = fileSet[i].getName();
						entry.lastModified = System.currentTimeMillis();
						if (PerfLog.isDebugEnabled2(logKey)) {
							PerfLog.logAt(10000, logKey, unnamed.A.j("")
									+ fileSet[i].getName() + unnamed.A.j("") + entry.attempts);
						}
						entries.put(entry.label, entry);
					}

				}
				catch (Exception ex) {
					// Any other exception is treated like a temporary failure: one more attempt is
					// counted and the retry wait restarts.
					PerfLog.logAt(10000, logKey, unnamed.A.j("") + fileSet[i]
							+ unnamed.A.j("") + entry.attempts + unnamed.A.j("") + ex.getMessage());
					entry.attempts++;
					entry.label = fileSet[i].getName();
					entry.lastModified = System.currentTimeMillis();
					if (PerfLog.isDebugEnabled2(logKey)) {
						PerfLog.logAt(10000, logKey, unnamed.A.j("") + fileSet[i].getName()
								+ unnamed.A.j("") + entry.attempts);
					}
					entries.put(entry.label, entry);
				}
			}
		}
		// Elapsed time of the whole pass, measured from l taken before the loop.
		if (PerfLog.isDebugEnabled2(logKey)) {
			PerfLog.logAt(10000, logKey, unnamed.A.j("")
					+ (System.currentTimeMillis() - l) + unnamed.A.j(""));
		}
	}

	/**
	 * Spawns a thread to handle asynchronous delivery
	 */
	private void sendAsync(EmailMessage msg) {
		final String text = msg.getText();
		// Text lacking the looked-for marker is logged with a stack trace and dropped; it is
		// neither sent nor spooled.
		if (text.indexOf("") == -1) {
			PerfLog.logAt(40000, this, unnamed.A.j(""), new Throwable());
			return;
		}

		// The thread works on a new EmailMessage built from the content, and the text is captured
		// before the thread starts.
		final EmailMessage copy = new EmailMessage(msg.getContent());
		Runnable r = new Runnable() {
			@Override
			public void run() {

				String s = copy.getText();
				try {
					// When deliver returns false the message goes to saveMessage, and that result
					// is ignored. Only an exception leads to the spool.
					if (!deliver(copy.getContent(), text)) {
						EmailValidator.saveMessage(EMPTY, copy, false);
					}
					return;
				} catch (Exception e) {
					// Delivery failed: keep the message in the spool
					PerfLog.logAt(10000, this, unnamed.A.j("") + e.getMessage()
							+ unnamed.A.j(""));
					// Restores the text read at the start of run before spooling; storeMessage
					// then records the message as having one attempt.
					copy.setBody(s);
					storeMessage(copy);
				}

			}
		};
		// One unpooled thread per message. The caller does not wait for it, so any failure shows
		// up only through logging or the spool.
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * File under the server home used by sendFailureNotice; it is created there when missing.
	 */
	private final static String queueDirPath = ServerConfig
			.getInstance().getHomeWithSeparator()
			+ unnamed.A.j("");

	/**
	 * Prepends the recipients to the message and sends it asynchronously.
	 * Without recipients, they are taken from the message headers.
	 */
	public void addRecipients(EmailMessage msg, String recipients) {

		// With recipients given, the headers are stripped, a line built from the trimmed
		// recipients is prepended with CRLF, and the message is sent asynchronously.
		if (recipients != null && recipients.length() > 0) {
			String text = msg.getText();
			if (PerfLog.isDebugEnabled2(this)) {
				PerfLog.logAt(10000, this, unnamed.A.j("") + text
						+ unnamed.A.j(""));
			}
			String body = EmailValidator.stripHeaders(text);
			String newBody = unnamed.A.j("") + recipients.trim() + "\r\n"
					+ body.trim();
			// msg is changed in place, so in the header branch each recursive call starts from the
			// body left by the previous call.
			msg.setBody(newBody);
			if (PerfLog.isDebugEnabled2(this)) {
				PerfLog.logAt(10000, this, unnamed.A.j("") + newBody + unnamed.A.j(""));
			}
			sendAsync(msg);
		}

		else {
			try {
				// Without recipients, the message text is parsed as a header block to find
				// addresses.
				InputStream in = FileUtils2.toInputStream(msg.getText());
				InternetHeaders headers = new InternetHeaders(in);

				Address[] to = EmailValidator.parseAddressHeader(headers
						.getHeader(""));
				Address[] cc = null;
				// The second and third headers are read only when the first yields no addresses.
				if (to == null) {
					to = EmailValidator.parseAddressHeader(headers
							.getHeader(""));
					cc = EmailValidator.parseAddressHeader(headers
							.getHeader(""));
				}
				if (to != null) {
					for (int i = 0; i < to.length; i++) {
						// Each address triggers one recursive call, and each of those calls makes
						// one asynchronous send.
						addRecipients(msg, ((InternetAddress) to[i])
								.getAddress());
					}
				}
				if (cc != null) {
					for (int i = 0; i < cc.length; i++) {
						addRecipients(msg, ((InternetAddress) cc[i])
								.getAddress());
					}
				}
			} catch (Exception ex) { // Swallow message, also on errors in parsing headers
				// Any failure while parsing headers or addresses is logged as a warning, and
				// nothing is sent.
				PerfLog.logAt(30000, this, unnamed.A.j("") + ex.getMessage());
			}
		}
	}

	@Override
	public String getOriginalLmd() {
		// Builds one CRLF-terminated line per entry with its attempts, label and formatted time.
		// The result is empty when there are no entries, and the order follows HashMap iteration.
		StringBuffer sb = new StringBuffer(4096);
		SearchEntry entry;
		for (Iterator it = entries.values().iterator(); it.hasNext();) {
			entry = (SearchEntry) it.next();
			sb.append(unnamed.A.j("")).append(entry.attempts).append(unnamed.A.j(""))
					.append(entry.label).append(unnamed.A.j(""))
					.append(FileUtils2.formatTimestamp(entry.lastModified))
					.append("\r\n");
		}
		return sb.toString();
	}

	private MessageSpool() {
		maxRetries = 30;
		sendFailures = false;
		PerfLog.logAt(10000, this, unnamed.A.j("") + maxAgeMinutes
				+ unnamed.A.j("") + maxRetries);
		File f = new File(StorageDirectories.getInstance()
				.getDirectoryPath(2));
		// Creates the spool directory when it is missing; a failed mkdir is only logged.
		if (!f.exists()) {
			if (!(f.mkdir())) {
				PerfLog.logAt(40000, this, unnamed.A.j(""));
			}
		}
		// The map is created before release and before the thread starts, so both see it.
		entries = new HashMap();
		release();

		// Starts a thread running a RefreshTask that is given this instance.
		startCleanupThread();
	}

	private void startCleanupThread() {
		RefreshTask rt = new RefreshTask(this);
		Thread t = new Thread(rt);
		t.start();
	}

	@Override
	public void flush() {

	}

	private String storeMessage(EmailMessage msg) {
		// Rejected text returns EMPTY instead of a file name, and nothing is written.
		if (msg.getText().indexOf("") == -1) {
			PerfLog.logAt(30000, this, unnamed.A.j(""));
			return EMPTY;
		}

		// The name is the counter value followed by the current millis and a suffix; counter 7 at
		// 1700000000000 ms gives the prefix 71700000000000.
		int i = CounterStore.getDefaultInstance().increment(unnamed.A.j(""));
		String s = i + "" + System.currentTimeMillis() + unnamed.A.j("");
		File f = new File(StorageDirectories.getInstance()
				.getDirectoryPath(2), s);
		FileUtils2.writeBytes(f, msg.getContent());
		// Saves the counter after the write so the next number survives a restart.
		CounterStore.getDefaultInstance().save();
		SearchEntry entry = new SearchEntry();
		// Starts at 1 because the asynchronous attempt has already failed; stamping the time now
		// makes processSpoolFiles wait maxAgeMinutes first.
		entry.attempts = 1;
		entry.label = f.getName();
		entry.lastModified = System.currentTimeMillis();
		entries.put(entry.label, entry);

		return s;
	}

	@Override
	public String getFullPath() {
		// Reports the number of tracked entries, not files on disk.
		return unnamed.A.j("") + entries.size() + unnamed.A.j("");
	}

	private void sendFailureNotice(String message, int smtpCode, // -1 if there
			// was no
			// SMTP code
			String reason, String fileName) {
		// Collects the values that are serialized into the notice body.
		Hashtable table = new Hashtable(5);
		File qFile = new File(queueDirPath);
		// Tries to create the queue file when missing; if it still does not exist, the notice is
		// abandoned.
		if (!qFile.exists()) {
			FileUtils2.writeString(qFile, unnamed.A.j(""));
		}
		if (!qFile.exists()) {
			PerfLog.logAt(40000, this, unnamed.A.j(""));
			return;
		}

		EmailValidator ev = new EmailValidator();
		MimeMessage mm;
		try {
			// The spooled text is parsed back into a MIME message; a parse failure abandons the
			// notice.
			mm = ev.parseMessage(message.getBytes());
		} catch (MessagingException e) {
			PerfLog.logAt(30000, this, e.getMessage(), e);
			return;
		}
		String headerValue = null;
		try {
			headerValue = mm.getHeader(unnamed.A.j(""), unnamed.A.j(""));
		} catch (MessagingException e1) {
			PerfLog.logAt(30000, this, e1.getMessage(), e1);
		}

		// A matching value in this header suppresses the notice entirely.
		if (headerValue != null
				&& headerValue.equalsIgnoreCase(unnamed.A.j(""))) {
			return;
		}

		String sender = null;
		try {
			if (mm.getSender() != null) {
				sender = mm.getSender().toString();
			} else {
				sender = EMPTY;
			}
		} catch (MessagingException e1) {
			PerfLog.logAt(30000, this, e1.getMessage(), e1);
		}
		// A notice needs a sender to go to, so a missing or blank sender ends here.
		if (sender == null || sender.trim().length() == 0) {
			PerfLog.logAt(10000, this, unnamed.A.j(""));
			return;
		}

		try {
			// The mere presence of this header, with any value, suppresses the notice.
			String[] headerValues = mm.getHeader(unnamed.A.j(""));
			if (headerValues != null) {
				return;
			}
		} catch (MessagingException e1) {
			PerfLog.logAt(10000, this, unnamed.A.j("")
					+ e1.getMessage());
		}

		// Get the address list from the header; if not found, from the
		// message recipients
		Address[] addrs = null;
		try {
			// Addresses come from a header, or else from all recipients; with neither, no notice
			// is sent.
			addrs = EmailValidator.parseAddressHeader(mm
					.getHeader(""));
			if (addrs == null) {
				addrs = mm.getAllRecipients();
			}
			if (addrs == null) {
				return;
			}
		} catch (MessagingException e1) {
			PerfLog.logAt(10000, this, unnamed.A.j("") + fileName);
			return;
		}
		StringBuffer sb2 = new StringBuffer();

		// Separators go only between addresses, never before the first one.
		for (int i = 0; i < addrs.length; i++) {
			if (i != 0) {
				sb2.append(unnamed.A.j(""));
			}
			sb2.append(addrs[i].toString());
		}
		sb2.append(unnamed.A.j(""));

		table.put("", sb2.toString());
		String reasonStr = reason;
		// Only positive codes add text, so the -1 from the retry-limit path adds nothing; 421 and
		// 221 also include the sender's domain.
		if (smtpCode > 0) { // If SMTP error code is found, add the error to the reason
			// string
			switch (smtpCode) {
			case 450: // Mailbox unavailable (temporary)
				reasonStr += unnamed.A.j("") + smtpCode + unnamed.A.j("") + unnamed.A.j("");
				break;
			case 421: // Service not available

				reasonStr += unnamed.A.j("") + smtpCode + unnamed.A.j("")
						+ EmailValidator.getDomain(sender) + unnamed.A.j("");
				break;
			case 550: // Mailbox unavailable
				reasonStr += unnamed.A.j("") + smtpCode + unnamed.A.j("") + unnamed.A.j("");
				break;
			case 451: // Requested action aborted; Local error in processing
				// (system error)
				reasonStr += unnamed.A.j("") + smtpCode + unnamed.A.j("") + unnamed.A.j("");
				break;
			case 452: // Requested action not taken; Insufficient system storage
				// (system error)
				reasonStr += unnamed.A.j("") + smtpCode + unnamed.A.j("") + unnamed.A.j("");
				break;
			case 552: // Message size exceeds fixed limit of the mailserver
				reasonStr += unnamed.A.j("") + smtpCode + unnamed.A.j("") + unnamed.A.j("");
				break;
			case 553: // Mailbox name not allowed (mailbox format is incorrect)
				reasonStr += unnamed.A.j("") + smtpCode + unnamed.A.j("") + unnamed.A.j("");
				break;
			case 221: // Service closing transmission channel
				reasonStr += unnamed.A.j("") + smtpCode + unnamed.A.j("") + unnamed.A.j("")
						+ EmailValidator.getDomain(sender) + unnamed.A.j("");
				break;
			default:
				reasonStr += unnamed.A.j("") + smtpCode + unnamed.A.j("");
			}
		}
		table.put(unnamed.A.j(""), reasonStr);
		StringBuffer sb = new StringBuffer("");

		// Collect selected header lines of the original message
		try {

			for (Enumeration es = mm.getAllHeaderLines(); es
					.hasMoreElements();) {
				String line = (String) es.nextElement();
				// Lines are upper-cased and trimmed for the prefix checks, but the original line
				// is what gets appended.
				String line2 = line.toUpperCase().trim();
				if (line2.startsWith(unnamed.A.j(""))
						|| line2.startsWith(unnamed.A.j(""))
						|| line2.startsWith(unnamed.A.j(""))
						|| line2.startsWith(unnamed.A.j(""))
						|| line2.startsWith(unnamed.A.j(""))
						|| line2.startsWith(unnamed.A.j(""))
						|| line2.startsWith(unnamed.A.j(""))
						|| line2.startsWith(unnamed.A.j(""))) {

					sb.append(unnamed.A.j("")).append(line).append(unnamed.A.j(""));
				}
			}
		} catch (MessagingException e1) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + e1.getMessage());
		}
		// A fallback value is stored when no header line matched.
		if (sb.length() > 0) {
			table.put(unnamed.A.j(""), sb.toString());
		} else {
			table.put(unnamed.A.j(""), unnamed.A.j(""));
		}

		// Email summary message
		if (ServerSettings.getInstance().isUnset(unnamed.A.j(""))) {
			String s = EmailValidator.extractSummary(mm);
			if (s != null && s.length() > 250) {
				s = s.substring(0, 250);
				s = s + unnamed.A.j("");
			}
			table.put("", s);
		} else {
			table.put("", EMPTY);
		}

		// Serializes the table using the queue file path.
		String serializedTable = FileUtils2.serializeTable(queueDirPath, table);

		String methodName = ServerSettings.getInstance().getString(
				unnamed.A.j(""),
				unnamed.A.j(""));

		StringBuffer sb1 = new StringBuffer(1024);

		// Builds four CRLF-terminated header lines, the last carrying the sender; the serialized
		// table follows them.
		sb1.append(unnamed.A.j("")).append(EMPTY).append("\r\n");
		sb1.append(unnamed.A.j("")).append(methodName).append("\r\n");
		sb1.append(unnamed.A.j("")).append("\r\n");
		sb1.append(unnamed.A.j("")).append(sender).append("\r\n");
		String message2 = sb1.toString() + unnamed.A.j("") + serializedTable;

		try {
			// The notice is queued for the sender; a failure is logged and the method returns.
			EmailValidator.queueMessage(
					new EmailMessage(message2.trim().getBytes()), sender, EMPTY);
			PerfLog
					.logAt(10000, this,
							unnamed.A.j("") + sender + unnamed.A.j("")
									+ sender + unnamed.A.j("") + sb2 + unnamed.A.j("")
									+ (mm.getSubject() == null ? unnamed.A.j("") : mm
									.getSubject()));
		} catch (Exception ex2) {
			PerfLog.logAt(10000, this, unnamed.A.j("")
					+ ex2.getMessage() + unnamed.A.j("") + sender
					+ unnamed.A.j("") + sb2);
			return;
		}
	}

	@Override
	public void close() {
		// Undoes the registration made by release.
		TaskRegistry.getInstance().removeItem(this);
	}

	@Override
	public boolean isValid() {
		return false;
	}

	@Override
	public void release() {
		// Records the stack at registration time; getChecksum returns it.
		trace = FileUtils2.stackTraceToString(new Throwable());
		TaskRegistry.getInstance().addItem(this);
	}

	private WildcardFileFilter createFilter() {
		WildcardFileFilter f = new WildcardFileFilter();
		// Only file names matching this pattern count as spool files in processSpoolFiles and
		// countFiles.
		f.addInclude(unnamed.A.j(""));
		return f;
	}

	/**
	 * Deletes the spool file if the time stamp in its name is too old.
	 */
	private boolean deleteIfExpired(File f) {

		if (f.getName() == null) {
			return false;
		}

		// The stamp is the text between the first '-' and the first '.', as in a-1700000000000.x.
		// A name missing either character, or with a non-numeric stamp, is kept.
		String name = f.getName();
		int thisIndex = name.indexOf('-');
		int lastIndex = name.indexOf('.');

		if (thisIndex == -1 || lastIndex == -1) {
			return false;
		}

		String timeStr = f.getName().substring(thisIndex + 1, lastIndex);
		long l;
		try {
			l = Long.parseLong(timeStr);
		} catch (NumberFormatException ex) {
			return false;
		}

		// The age limit is maxRetries * maxAgeMinutes minutes plus one hour. With the defaults
		// that is 30 * 30 + 60 = 960 minutes, or 57,600,000 ms.
		if (l < System.currentTimeMillis() - maxRetries * maxAgeMinutes
				* 60 * 1000 - 60 * 60 * 1000) {
			PerfLog.logAt(30000, this, unnamed.A.j("") + f.getName()
					+ unnamed.A.j(""));
			// The delete result is ignored, so true is returned even when the file remains.
			f.delete();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int getSize() {
		return entries.size();
	}

	@Override
	public String getMimeType() {
		return unnamed.A.j("");
	}

	private boolean deliver(byte[] message0, String inText) {
		// Returns false without trying when the setting is set; processSpoolFiles and sendAsync
		// then fall back to saveMessage.
		if (!ServerSettings.getInstance().isUnset("")) {
			return false;
		}

		EmailValidator ev = BaseHandler.loadMailConfig();
		try {
			MimeMessage mm = ev.parseMessage(message0);

			{
				// Each value of this header is parsed as an address. An AddressException is a
				// MessagingException, so one bad address makes the method log the error and return
				// false.
				String recipients[] = mm.getHeader("");
				InternetAddress[] addresses = new InternetAddress[recipients.length];
				for (int i = 0; i < recipients.length; i++) {
					addresses[i] = new InternetAddress(recipients[i]);
				}
				return (ev.sendToRecipients(mm, addresses));
			}

		} catch (ErrorCodeException ex) {
			PerfLog.logAt(40000, this, unnamed.A.j("")
					+ ex.getMessage());
		} catch (MessagingException ex) {
			PerfLog.logAt(40000, this, unnamed.A.j("")
					+ ex.getMessage());
		}
		return false;
	}

	/**
	 * Counts spool files on disk, which can differ from getSize, since getSize counts only tracked
	 * entries. It returns 0 when the directory cannot be listed.
	 */
	public int countFiles() {
		File f = new File(StorageDirectories.getInstance()
				.getDirectoryPath(2));
		File[] l = f.listFiles(createFilter());
		if (l != null) {
			int retValue = l.length;
			return retValue;
		}
		return 0;
	}

	@Override
	public boolean isCompressed() {
		return false;
	}

}
