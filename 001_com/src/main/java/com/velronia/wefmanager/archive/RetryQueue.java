/*
 * Holds mail messages that could not be delivered as files in data folder 2 and retries them
 * later. getInstance builds a single instance whose constructor prepares the folder and the
 * in-memory entries map, registers the object with the item registry and starts a worker thread.
 * forwardMessage sets a recipient header and hands the message to retryAsync, which tries
 * resendMessage and then MimeParser.store on a new thread; if that throws, saveMessage writes the
 * message to the folder and records an entry. processQueue walks the folder's files: it skips
 * files attempted too recently, deletes expired ones and gives up after maxAttempts, optionally
 * mailing an error reply through sendErrorReply. Otherwise it resends or stores each file and
 * deletes it on success. The entries map is shared by the retry threads, the processing pass and
 * the StatusReporter getters.
 */
package com.velronia.wefmanager.archive;

import com.velronia.core.log.Logger2;
import com.velronia.mail.attach.ConverterException;
import com.velronia.mail.attach.MailMessage;
import com.velronia.mail.attach.MimeParser;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.sradef.auth.AbstractPage;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.model.Settings;
import com.velronia.callbacks.StatusReporter;
import com.velronia.util.FileUtils2;
import com.velronia.util.HitCounter;
import com.velronia.util.ItemRegistry;
import com.velronia.util.PatternFilenameFilter;
import com.velronia.errors.AppException;
import com.velronia.wefmanager.core.DataFolders;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeMessage;

import unnamed.StringDecoder;

public class RetryQueue implements StatusReporter {

	/**
	 * Minimum wait between attempts on one queued file: processQueue skips a file whose entry
	 * timestamp is newer than now minus ttlMinutes * 60000 ms, which is 1,800,000 ms with the
	 * value 30. It is also a factor in the expiry age used by deleteIfExpired.
	 */
	long ttlMinutes = 30;
	/**
	 * Computed once when the class loads. sendErrorReply requires this path to exist and also
	 * passes it as the template to fillTemplate.
	 */
	private static final String queueDir = ServerSettings.getInstance().getConfigFilePath() + StringDecoder.decode("");
	private static RetryQueue instance = null;
	private static final String EMPTY = "";
	/**
	 * Empty-string object used as the source for the detailed log calls that are guarded by
	 * isLoggable.
	 */
	private static final Object logSource = EMPTY;
	/**
	 * A file is given up once its entry count exceeds this value. It also sets the expiry age: 30
	 * * 30 * 60000 + 3,600,000 = 57,600,000 ms, which is 16 hours.
	 */
	long maxAttempts = 30;
	/**
	 * Keyed by bare file name within data folder 2; each value holds the attempt count and the
	 * time of the last attempt. The map lives only in memory, so files already on disk when the
	 * program starts have no entry until processQueue creates one.
	 */
	private HashMap<String, CacheEntry> entries;
	private String serverName;
	/**
	 * When true, processQueue reads the file and calls sendErrorReply before deleting a message it
	 * gives up on or that is rejected with error code 1. No method in this class changes it.
	 */
	boolean forwardOnFailure = false;

	/**
	 * Return a description of this object
	 * @return Returns a description of this object
	 */
	@Override
	public String getDescription() {
		// serverName holds the stack trace captured by flush, so the description is the trace of
		// the registering call and is empty until flush has run.
		if (serverName == null) {
			return EMPTY;
		} else {
			return serverName;
		}
	}

	/**
	 * @see com.velronia.callbacks.StatusReporter#getTitle()
	 */
	@Override
	public String getTitle() {
		return StringDecoder.decode("");
	}
	
	/**
	 * Records the caller's stack trace and registers this object with the item registry.
	 */
	@Override
	public void flush() {
		serverName = FileUtils2.stackTraceToString(  new Throwable());
		ItemRegistry.getInstance().register(this);
	}

	
	/**
	 * Send an error reply for a failed delivery.
	 * @param rawText Text as in a failed message
	 * @param errSubCode 
	 * @param msgSubject 
	 * @param fileName 
	 */
	private void sendErrorReply(String rawText, int errSubCode, String msgSubject, String fileName) {
		Hashtable<String,Object> hash = new Hashtable<String,Object>(5);
		File f1;

		// The file is created if missing and then checked again; if it still does not exist, the
		// failure is logged and no reply is sent.
		f1 = new File(queueDir);

		if (!f1.exists()) {
			FileUtils2.createFile(f1, StringDecoder.decode(""));
		}

		if (!f1.exists()) {
			Logger2.log(40000, this, StringDecoder.decode(""));
			return;
		}

		MimeParser parser = new MimeParser();
		MimeMessage mm;
		try {
			// getBytes uses the platform default charset. A parse failure ends the method without
			// a reply.
			mm = parser.parse(rawText.getBytes());
		} catch (MessagingException me) {
			Logger2.log(30000, this, me.getMessage(), me);
			return;
		}
		
		String text = null;

		try {
			// getHeader with a delimiter returns every value of the header joined into one string,
			// or null if the header is absent. A matching value suppresses the reply.
			text = mm.getHeader(StringDecoder.decode(""), StringDecoder.decode(""));
		} catch (MessagingException me) {
			Logger2.log(30000, this, me.getMessage(), me);
		}

		if (text != null) {
			if (text.equalsIgnoreCase(StringDecoder.decode(""))) return;
		}


		// First make sure we can extract the sender and only then send the error template
		String senderA = null;
		try {
			// getSender returns null when there is no Sender header, which becomes the empty
			// string here. Either that or an exception (senderA stays null) stops the method at
			// the next check.
			senderA = mm.getSender() != null ? mm.getSender().toString() : EMPTY;
		} catch (MessagingException me) {
			Logger2.log(30000, this, me.getMessage(), me);
		}

		if (senderA == null || senderA.trim().length() == 0) {
			Logger2.log( 10000, this, StringDecoder.decode(""));
			return;
		}
		String rcvrA;

		try {
			// The mere presence of this header, with any value, suppresses the reply. A lookup
			// exception is only logged and processing continues.
			String[] data = mm.getHeader(StringDecoder.decode(""));
			if (data != null) {
				return;
			}
		} catch (MessagingException me) {
			Logger2.log(10000, this, StringDecoder.decode("") + me.getMessage());
		}

		try {
			Address addresses[] = null;

			// Recipients come from one parsed header first. If that yields null, all recipient
			// headers of the message are used, and with none at all no reply is sent.
			addresses = MimeParser.parseAddresses(mm.getHeader(""));
			if (addresses == null)
				addresses = mm.getAllRecipients();

			if (addresses == null) {
				return;
			}
			// The separator goes only between addresses and a trailer follows the last one. For
			// two addresses the result is first, separator, second, trailer.
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < addresses.length; i++) {
				if ( i != 0) {
					buffer.append(StringDecoder.decode(""));
				}
				buffer.append(addresses[i].toString());
			}
			buffer.append(StringDecoder.decode(""));
				
			rcvrA = buffer.toString();
		} catch (MessagingException me) {
			Logger2.log(10000, this, StringDecoder.decode("") + fileName);
			return;
		}
		
		hash.put("", rcvrA);

		StringBuffer text2 = new StringBuffer("");

		// Collect selected header lines from the message
		try {
			// Each header line is uppercased and trimmed only for the prefix test; the matching
			// line is appended in its original form. When nothing matches, a default value is
			// stored instead.
			for (Enumeration en = mm.getAllHeaderLines(); en.hasMoreElements();) {
				String aLine = (String) en.nextElement();
				String aLine2 = aLine.toUpperCase().trim();
				if (aLine2.startsWith(StringDecoder.decode("")) || aLine2.startsWith(StringDecoder.decode(""))
						|| aLine2.startsWith(StringDecoder.decode("")) || aLine2.startsWith(StringDecoder.decode(""))
						|| aLine2.startsWith(StringDecoder.decode("")) || aLine2.startsWith(StringDecoder.decode(""))
						|| aLine2.startsWith(StringDecoder.decode("")) || aLine2.startsWith(StringDecoder.decode(""))) {
					text2.append(StringDecoder.decode("") + aLine + StringDecoder.decode(""));
				}
			}
		} catch (MessagingException me) {
			Logger2.log(40000, this, StringDecoder.decode("") + me.getMessage());
		}
		
		if (text2.length() > 0) {
			hash.put(StringDecoder.decode(""), text2.toString());
		} else {
			hash.put(StringDecoder.decode(""), StringDecoder.decode(""));
		}

		// processQueue passes -1 for messages given up after too many attempts, so only the base
		// subject is used. For code-1 rejections it passes the converter's sub-code, which appends
		// the code plus a code-specific text; 421 and 221 also add the sender's domain.
		String msg = msgSubject;
		if (errSubCode > 0) {
			msg = msg + StringDecoder.decode("") + errSubCode + StringDecoder.decode("");

			if (errSubCode == 421) {
				msg += MimeParser.extractDomain(senderA);
				msg += StringDecoder.decode("");
			} else if (errSubCode == 450) {
				msg += StringDecoder.decode("");
			} else if (errSubCode == 550) {
				msg += StringDecoder.decode("");
			} else if (errSubCode == 451) {
				msg += StringDecoder.decode("");
			} else if (errSubCode == 452) {
				msg += StringDecoder.decode("");
			} else if (errSubCode == 552) {
				msg += StringDecoder.decode("");
			} else if (errSubCode == 553) {
				msg += StringDecoder.decode("");
			} else if (errSubCode == 553) {
				msg += StringDecoder.decode("");
			} else if (errSubCode == 221) {
				msg += StringDecoder.decode("") + MimeParser.extractDomain(senderA);
				msg += StringDecoder.decode("");
			}
		}
		hash.put(StringDecoder.decode(""), msg);

		// The preview is included only when the setting is on. A 400-character preview is cut to
		// its first 250 characters and a marker is appended.
		if (Settings.getInstance().getBoolean(StringDecoder.decode(""))) {
			String buffer = MimeParser.getBodyPreview(mm);
			if (buffer != null) {
				if (buffer.length() > 250) {
					buffer = buffer.substring(0, 250);
					buffer += StringDecoder.decode("");
				}
			}
			hash.put("", buffer);
		} else {
			hash.put("", EMPTY);
		}

		text = FileUtils2.fillTemplate(queueDir, hash);

		// Read from settings with a default, so the reply's From line has a value even without
		// configuration.
		String from = Settings.getInstance().getValue(StringDecoder.decode(""), StringDecoder.decode(""));

		// Four CRLF-terminated header lines are placed in front of the filled template. The
		// original sender appears in the last of them and is also passed to deliver.
		StringBuffer sb = new StringBuffer(1024);
		sb.append(StringDecoder.decode("")).append(EMPTY).append("\r\n");
		sb.append(StringDecoder.decode("")).append(from).append("\r\n");
		sb.append(StringDecoder.decode("")).append("\r\n");
		sb.append(StringDecoder.decode("")).append(senderA).append("\r\n");

		text = sb.toString() + StringDecoder.decode("") + text;

		try {
			// A delivery failure is only logged; the error reply itself is not queued or retried.
			MimeParser.deliver(new MailMessage(text.trim().getBytes()), senderA, EMPTY);
			Logger2.log(10000, this, StringDecoder.decode("") + senderA + StringDecoder.decode("") + senderA
						+ StringDecoder.decode("") + rcvrA + StringDecoder.decode("")
						+ (mm.getSubject() == null ? StringDecoder.decode("") :  mm.getSubject())
						);
		} catch (Exception me) {
			Logger2.log(10000, this, StringDecoder.decode("") + me.getMessage()
					+ StringDecoder.decode("") + senderA + StringDecoder.decode("") + rcvrA);
		}
	}

	/**
	 * This method saves the message to file
	 * @param mailMessage
	 * @return
	 */
	private String saveMessage(MailMessage mailMessage) {
		if (mailMessage.getText().indexOf(EMPTY) == -1) {
			Logger2.log(30000, this, StringDecoder.decode(""));
			return EMPTY;
		}
		// The file name joins the counter value with the current time in milliseconds. The counter
		// is saved right after the file is written.
		int num = HitCounter.getInstance().increment(StringDecoder.decode(""));

		String retVal = num + EMPTY + System.currentTimeMillis() + StringDecoder.decode("");

		File file = new File(DataFolders.getInstance().getFolderPath(2), retVal);

		FileUtils2.writeBytes(file, mailMessage.getData());

		HitCounter.getInstance().saveToFile();

		// A new entry starts with count 1 and the current time, so processQueue waits ttlMinutes
		// before the first retry and counts the failed send as one attempt. The method returns the
		// file name.
		CacheEntry entry = new CacheEntry();
		entry.count = 1;
		entry.name = file.getName();
		entry.timestamp = System.currentTimeMillis(); // to know "when"
		entries.put(entry.name, entry);
		return retVal;
	}

	private RetryQueue() {
		Logger2.log(10000, this, StringDecoder.decode("") + ttlMinutes + StringDecoder.decode("") + maxAttempts);
		
		// mkdir creates only the last folder level. A failure is logged but construction goes on.
		File folder = new File(DataFolders.getInstance().getFolderPath(2));
		if (!folder.exists()) {
			if (!folder.mkdir())
				Logger2.log(40000, this, StringDecoder.decode(""));
		}


		// The map is created before registration and before the worker starts, so every method
		// that reads entries finds a map.
		entries = new HashMap<String, CacheEntry>();
		flush();
		startWorker();
	}


	/**
	 * Reads the creation time from the characters between the first '-' and the first '.': for a
	 * name like a-123.b it reads 123. The file is deleted when that time is older than maxAttempts
	 * * ttlMinutes minutes plus one hour (16 hours with the defaults). Names without both
	 * characters, or with non-numeric text between them, are never expired here.
	 */
	private boolean deleteIfExpired(File file1) {
		boolean val = false;

		if (file1.getName() == null)
			return val;

		String name = file1.getName();
		int h = file1.getName().indexOf('-');
		int j = file1.getName().indexOf('.');

		if (h != -1 && j != -1) {
			name = file1.getName().substring(h + 1, j);
			try {
				long createTime = Long.parseLong(name);

				if (createTime < System.currentTimeMillis() - (maxAttempts * ttlMinutes * 60000 + (1 * 60 * 60 * 1000))) {
					Logger2.log(30000, this, StringDecoder.decode("") + file1.getName() + StringDecoder.decode(""));
					file1.delete();
					val = true;
				}
			} catch (NumberFormatException nfe) {
				val = false;
			}
		}
		return val;
	}


	/**
	 * @see com.velronia.callbacks.StatusReporter#isEnabled()
	 */
	@Override
	public boolean isEnabled() {
		return false;
	}

	/**
	 * Created lazily on the first call, which also starts the worker thread.
	 */
	public static RetryQueue getInstance() {
		if (instance == null) {
			instance = new RetryQueue();
		}
		return instance;
	}

	/**
	 * processQueue and countFiles both use this filter, so they consider the same set of files.
	 */
	private PatternFilenameFilter createFileFilter() {
		PatternFilenameFilter filter = new PatternFilenameFilter();
		filter.addInclude(StringDecoder.decode(""));
		return filter;
	}

	/**
	 * @param data
	 * @param from
	 * @return
	 */
	private boolean resendMessage(byte[] data, String from) {
		// Returns false at once when the setting is off, so both callers fall back to
		// MimeParser.store.
		if (Settings.getInstance().getBoolean("") == false) {
			return false;
		}

		EmailValidator parser = AbstractPage.loadMailConfig();

		try {
			MimeMessage mm = parser.parseMessage(data);
			InternetAddress internetAddresses[] = null;
			// Each value of this header is parsed as one InternetAddress. A malformed value raises
			// an AddressException, a MessagingException, which is logged and gives false.
			String rcpts[] = mm.getHeader("");
			internetAddresses = new InternetAddress[rcpts.length];
			for (int i = 0; i < rcpts.length; i++) {
				internetAddresses[i] = new InternetAddress(rcpts[i]);
			}
			return parser.send(mm, internetAddresses);

		} catch (AppException ae) {
			Logger2.log(40000, this, StringDecoder.decode("") + ae.getMessage());
		} catch (MessagingException me) {
			Logger2.log(40000, this, StringDecoder.decode("") + me.getMessage());
		}

		return false;
	}

	/**
	 * @see com.velronia.callbacks.StatusReporter#getPath()
	 */
	@Override
	public String getPath() {
		// The queue size is read from entries, not from the folder.
		return StringDecoder.decode("") + entries.size() + StringDecoder.decode("");
	}

	/**
	 * Save message to retry queue and try to resend them asynchronously
	 * @param mailMessage2
	 */
	private void retryAsync(MailMessage mailMessage2) {
		
		// The text is captured before the task starts and is passed to resendMessage as the second
		// argument.
		final String text = mailMessage2.getText();
		if (text.indexOf(EMPTY) == -1) {
			Logger2.log(40000, this, StringDecoder.decode(""), new Throwable());
			return;
		}

		// The task works on a new MailMessage built from the caller's data instead of the caller's
		// object.
		final MailMessage mailMessage = new MailMessage(mailMessage2.getData());

		Runnable task = new Runnable() {

			public void run() {
				// The header text is kept before any attempt so it can be put back before the
				// message is written to the queue.
				String headerFromDB = mailMessage.getText();
				try {
					if (resendMessage(mailMessage.getData(), text) == true) {
						return;
					}
					
					// The boolean result of store is not checked here. Only an exception, from
					// resend or store, leads to saveMessage.
					MimeParser.store(EMPTY, mailMessage,false);
					return;

				} catch (Exception e) {
					Logger2.log(10000, this, StringDecoder.decode("") + e.getMessage() + StringDecoder.decode(""));
					
					// Restore the original header before queuing the message
					mailMessage.setHeaderText(headerFromDB);
					saveMessage(mailMessage);

				}

			}

		};

		// One new thread is started per message and is not joined, so the caller returns at once.
		Thread thread = new Thread(task);
		thread.start();

	}

	/**
	 * @see com.velronia.callbacks.StatusReporter#stop()
	 */
	@Override
	public void stop() {
		ItemRegistry.getInstance().unregister(this);
	}

	/**
	 * @see com.velronia.callbacks.StatusReporter#refresh()
	 */
	@Override
	public void refresh() {
	}

	/**
	 * @see com.velronia.callbacks.StatusReporter#isReady()
	 */
	@Override
	public boolean isReady() {
		return false;
	}

	final void processQueue() {
		File folder = new File(DataFolders.getInstance().getFolderPath(2));

		Logger2.log(10000, this, StringDecoder.decode("") + folder.getAbsolutePath());
		// A snapshot of matching files. Files added while the loop runs wait for the next pass.
		File[] names = folder.listFiles(createFileFilter());

		long startTime = System.currentTimeMillis();

		for (int i = 0; i < names.length; i++) {

			CacheEntry entry = entries.get(names[i].getName());

			// With ttlMinutes 30, a file last attempted 10 minutes ago is skipped and one
			// attempted 40 minutes ago is processed. A file with no entry is processed at once.
			if (entry != null && entry.timestamp > System.currentTimeMillis() - ttlMinutes * 60 * 1000) {
				if (Logger2.isLoggable(logSource))
					Logger2.log(10000, logSource, StringDecoder.decode("") + names[i].getName()
							+ StringDecoder.decode("") + ttlMinutes + StringDecoder.decode(""));
				continue;
			}

			// Delete the file if it is too old
			boolean deleted = deleteIfExpired(names[i]);

			if (deleted) {
				if (Logger2.isLoggable(logSource))
					Logger2.log(10000, logSource, StringDecoder.decode("") + names[i].getName()
							+ StringDecoder.decode(""));
				continue;
			}

			if (entry == null) {
				entry = new CacheEntry();
			}

			// With maxAttempts 30, the file is given up when its count reaches 31. Files written
			// by saveMessage start at 1 and each failed pass adds one.
			if (entry.count > maxAttempts) {
				Logger2.log(10000, logSource, StringDecoder.decode("") + names[i] + StringDecoder.decode(""));

				if (forwardOnFailure) {
					try {
						String text = FileUtils2.readFileText(names[i]);
						sendErrorReply(text, -1,StringDecoder.decode("") , names[i].getName());
					} catch (FileNotFoundException e) {
						Logger2.log(40000, this, e.getMessage());
					} catch (IOException e) {
						Logger2.log(40000, this, e.getMessage());
					}
				}
				
				if (Logger2.isLoggable(logSource))
					Logger2.log(10000, logSource, StringDecoder.decode("") + names[i].getName() + StringDecoder.decode("")
							+ maxAttempts + StringDecoder.decode(""));
				// Removing the entry before the delete means that if the delete fails, the file is
				// found again on a later pass with a fresh entry.
				entries.remove(names[i].getName());
				if (!names[i].delete())
					Logger2.log(30000, this, StringDecoder.decode("") + names[i].getName());
				continue;
			}

			try {
				// If the attempt to delete fails later on, the mail message will be resent.

				byte[] bt = FileUtils2.readFileBytes(names[i]);

				Logger2.log(10000, this, StringDecoder.decode("") + names[i].getName());
				if (Logger2.isLoggable(logSource))
					Logger2.log(10000, logSource, StringDecoder.decode("") + names[i].getName());

				MailMessage mailMessage = new MailMessage(bt);

				// resendMessage is tried first. If it returns false, the message is stored, and a
				// false result from store becomes a ConverterException handled below like any
				// failed attempt.
				if (resendMessage(bt, mailMessage.getText()) == true) {
				} else if (!MimeParser.store(EMPTY, mailMessage, false)) {
					throw new ConverterException("the message could not be kept in the spool");
				}

				Logger2.log(10000, this, StringDecoder.decode("") + names[i].getName());
				if (Logger2.isLoggable(logSource))
					Logger2.log(10000, logSource, StringDecoder.decode("") + names[i].getName()
							+ StringDecoder.decode(""));

				if (!names[i].delete()) {
					Logger2.log(30000, this, StringDecoder.decode("") + names[i].getName());
				}

				// On success the entry is dropped, so getCount no longer reports the file.
				entries.remove(names[i].getName());

			} catch (IOException ex) {
				Logger2.log(40000, this, ex.getMessage());
			} catch (ConverterException ce) {

				// Error code 1 is treated as a final rejection. The entry is dropped, the optional
				// error reply uses the exception's sub-code and message, and the file is deleted
				// without incrementing the count.
				if (ce.getErrorCode() == 1) {
					entries.remove(names[i].getName());
					Logger2.log(10000, this, StringDecoder.decode("")
									+ names[i] + StringDecoder.decode("") + ce.getMessage());
					if (Logger2.isLoggable(logSource))
						Logger2.log(10000, logSource, StringDecoder.decode("")
								+ names[i].getName() + StringDecoder.decode("") + ce.getMessage());

					
					
					if (forwardOnFailure) {
						try {
							String text = FileUtils2.readFileText(names[i]);
							sendErrorReply(text, ce.getSubCode(), ce.getMessage(), names[i].getName());
						} catch (FileNotFoundException e) {
							Logger2.log(40000, this, e.getMessage());
						} catch (IOException e) {
							Logger2.log(40000, this, e.getMessage());
						}
					}

					if (!names[i].delete()) {
						Logger2.log(30000, this, StringDecoder.decode("") + names[i].getName());
					}

					continue;
				}
				Logger2.log(10000, logSource, StringDecoder.decode("") + names[i] + StringDecoder.decode("")
						+ entry.count + StringDecoder.decode("") + ce.getMessage());
				// Emit message above but no stack trace
			} catch (Exception e) {
				Logger2.log(10000, logSource, StringDecoder.decode("") + names[i] + StringDecoder.decode("")
						+ entry.count + StringDecoder.decode("") + e.getMessage());
			}

			// Read errors, other converter codes and any other exception all reach this point. The
			// count grows by one and the timestamp is reset, so the next attempt waits another
			// ttlMinutes.
			entry.count++;

			entry.name = names[i].getName();
			entry.timestamp = System.currentTimeMillis(); // to know "when"

			if (Logger2.isLoggable(logSource))
				Logger2.log(10000, logSource, StringDecoder.decode("") + names[i].getName() + StringDecoder.decode("")
						+ entry.count);
			entries.put(entry.name, entry);
		}

		if (Logger2.isLoggable(logSource))
			Logger2.log(10000, logSource, StringDecoder.decode("") + (System.currentTimeMillis() - startTime)
					+ StringDecoder.decode(""));
	}

	/**
	 * With a non-empty to, the header text is rebuilt as a line naming that recipient followed by
	 * the extracted headers, then the message goes to retryAsync. Otherwise the recipients are
	 * read from the message headers and the method calls itself once per address.
	 */
	public void forwardMessage(MailMessage mailMessage, String to) {

		/*
		 * If "To" is available, put it into the headers and send the message out.
		 */

		if (to != null && to.length() > 0) {
			String text = mailMessage.getText();

			if (Logger2.isLoggable(this))
				Logger2.log(10000, this, StringDecoder.decode("") + text + StringDecoder.decode(""));

			String t2 = MimeParser.extractHeaders(text);

			t2 = StringDecoder.decode("") + to.trim() + "\r\n" + t2.trim();

			// mailMessage2 is the same object as mailMessage, so the caller's message gets the new
			// header text.
			final MailMessage mailMessage2 = mailMessage;
			mailMessage2.setHeaderText(t2);
			if (Logger2.isLoggable(this))
				Logger2.log(10000, this, StringDecoder.decode("") + t2 + StringDecoder.decode(""));

			retryAsync(mailMessage2);

		} else {
			// Otherwise the recipients must be extracted from the full message.
			try {
				InternetHeaders ih = new InternetHeaders(FileUtils2.stringToStream(mailMessage.getText()));

				// If the first header yields no addresses, two other headers are parsed instead
				// and each of their addresses is forwarded separately.
				Address[] addresses = MimeParser.parseAddresses(ih.getHeader(""));
				Address[] addresses2 = null;
				if (addresses == null) {
					addresses = MimeParser.parseAddresses(ih.getHeader(""));
					addresses2 = MimeParser.parseAddresses(ih.getHeader(""));
				}

				if (addresses != null) {
					for (int i = 0; i < addresses.length; i++) {
						forwardMessage(mailMessage, ((InternetAddress) addresses[i]).getAddress());
					}
				}

				if (addresses2 != null) {
					for (int i = 0; i < addresses2.length; i++) {
						forwardMessage(mailMessage, ((InternetAddress) addresses2[i]).getAddress());
					}
				}
			} catch (Exception e) {
				// Any failure, including a parsed address that is not an InternetAddress, is only
				// logged, and addresses after the failing one are not forwarded.
				Logger2.log(30000, this, StringDecoder.decode("") + e.getMessage());
			}

		}
		
	}

	private void startWorker() {
		// The worker gets a reference to this instance and runs on its own thread, which is not
		// joined.
		IClosure2 task = new IClosure2(this);
		Thread thread = new Thread(task);
		thread.start();
	}

	/**
	 * @see com.velronia.callbacks.StatusReporter#getCount()
	 */
	@Override
	public int getCount() {
		return entries.size();
	}

	/**
	 * @see com.velronia.callbacks.StatusReporter#getLabel()
	 */
	@Override
	public String getLabel() {
		StringBuffer buffer = new StringBuffer(4096);

		// HashMap iteration order is unspecified, so the lines are not sorted. Each line holds the
		// count, the file name and the formatted time of the last attempt.
		for (Iterator iterator = entries.values().iterator(); iterator.hasNext();) {
			CacheEntry entry = (CacheEntry) iterator.next();
			buffer.append(StringDecoder.decode(""));
			buffer.append(entry.count).append(StringDecoder.decode(""));
			buffer.append(entry.name).append(StringDecoder.decode(""));
			buffer.append(FileUtils2.formatTimestamp(entry.timestamp));
			buffer.append("\r\n");
		}
		return buffer.toString();
	}

	/**
	 * Counts the files on disk and returns 0 when listFiles gives null, as it does for a missing
	 * or unreadable folder. The result can differ from getCount, for example when files remain
	 * from an earlier run and the map is still empty.
	 */
	public int countFiles() {
		File folder = new File(DataFolders.getInstance().getFolderPath(2));
		File[] files = folder.listFiles(createFileFilter());
		if (files != null) {
			return files.length;
		}
		return 0;
	}

}
