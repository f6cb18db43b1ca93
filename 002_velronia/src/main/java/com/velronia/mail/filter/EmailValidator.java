package com.velronia.mail.filter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.search.SubjectTerm;

import unnamed.StringDecoder;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.ldap.MailAddress;
import com.velronia.mail.smtp.SmtpClient;
import com.velronia.wefmanager.support.StorageDirectories;
import com.velronia.util.FileUtils2;

/**
 * Builds, sends, reads and checks mail: the SMTP server and sender it is made with, plain helpers
 * for addresses and headers, MIME parsing of stored messages, and the mailbox (POP3/IMAP) of
 * its store settings.
 */
public class EmailValidator {

	/** a factor tests use to make numbers */
	public static final int RANDOM_FACTOR = 7919;

	private static final AtomicInteger COUNTER = new AtomicInteger();

	// SMTP
	private String smtpHost = "localhost";
	private int smtpPort = 25;
	private String smtpUser;
	private String smtpPassword;
	private boolean authenticate;
	private boolean tls;
	private boolean ssl;
	private String from;
	private String fromName;
	private String to;
	private String subject;
	private String charset = "UTF-8";
	private Session session;

	// mailbox
	private ServerSettings mailbox;
	private String storeProtocol;
	private boolean debug;
	private Folder folder;
	private String subjectFilter;
	private int maxMessages = -1;
	private boolean matchCase;

	public EmailValidator() {
	}

	/**
	 * @param server the SMTP server as host or host:port
	 * @param user the login name, when the server wants one
	 * @param password its password
	 * @param authenticate true when the server wants a login
	 */
	public EmailValidator(String server, String user, String password, boolean authenticate, boolean tls, boolean ssl) {
		setServer(server);
		this.smtpUser = user;
		this.smtpPassword = password;
		this.authenticate = authenticate;
		this.tls = tls;
		this.ssl = ssl;
	}

	/** reads the mailbox of the settings */
	public EmailValidator(ServerSettings mailbox) {
		this.mailbox = mailbox;
	}

	/** reads the mailbox of the protocol (pop3 or imap), host, user and password; sends through the SMTP server */
	public EmailValidator(String protocol, String host, String user, String password, String smtpServer, String from,
			String smtpUser, String smtpPassword, String folder, boolean debug) {
		this.storeProtocol = protocol;
		this.mailbox = new ServerSettings();
		mailbox.setServerAddress(host);
		mailbox.setServerHost(host);
		mailbox.setUserName(user);
		mailbox.setPassword(password);
		mailbox.setFolder(folder);
		setServer(smtpServer);
		this.from = from;
		this.smtpUser = smtpUser;
		this.smtpPassword = smtpPassword;
		this.authenticate = smtpUser != null && smtpUser.length() > 0;
		this.debug = debug;
	}

	private void setServer(String server) {
		if (server == null || server.length() == 0) return;
		int i = server.lastIndexOf(':');
		if (i > 0 && isDigits(server.substring(i + 1))) {
			smtpHost = server.substring(0, i);
			smtpPort = Integer.parseInt(server.substring(i + 1));
		} else {
			smtpHost = server;
		}
		session = null;
	}

	private static boolean isDigits(String s) {
		return s.length() > 0 && s.matches("\\d+");
	}

	// ---------------------------------------------------------------- settings

	public void setFrom(String from) {
		this.from = from;
	}

	public void setFromAddress(String from) {
		this.from = from;
	}

	public void setSender(String from) {
		this.from = from;
	}

	public void setFromName(String name) {
		this.fromName = name;
	}

	/** the recipient used when a send names none */
	public void setTo(String to) {
		this.to = to;
	}

	public void setRecipient(String to) {
		this.to = to;
	}

	/** the subject used when a send gives none */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setEncoding(String charset) {
		this.charset = charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setHost(String server) {
		setServer(server);
	}

	public void setUsername(String user) {
		this.smtpUser = user;
		this.authenticate = user != null && user.length() > 0;
		session = null;
	}

	public Session getMailSession() {
		return getSession();
	}

	/** the mail session for the SMTP server */
	public Session getSession() {
		if (session == null) {
			int mode = ssl ? ServerSettings.MODE_SECURE : tls ? ServerSettings.MODE_STARTTLS : ServerSettings.MODE_NONE;
			ServerSettings settings = new ServerSettings(smtpHost, smtpPort, null, smtpUser, smtpPassword, null, ServerSettings.PROTOCOL_POP, smtpPort, mode, mode);
			settings.setEnabled(authenticate);
			session = Session.getInstance(settings.toProperties());
			session.setDebug(debug);
		}
		return session;
	}

	// ---------------------------------------------------------------- sending

	private static String orDefault(String value, String def) {
		return value == null || value.length() == 0 ? def : value;
	}

	/**
	 * A message from the sender to the recipients (comma-separated; the set recipient when empty), with the body
	 * as text or HTML and the attachments (files, or paths of files).
	 */
	public MimeMessage buildMessage(String recipients, String cc, String bcc, String subj, String body, boolean html, List<?> attachments,
			boolean lenient) throws MessagingException {
		MimeMessage m = new MimeMessage(getSession());
		if (from != null && from.length() > 0) {
			try {
				m.setFrom(fromName == null ? new InternetAddress(from) : new InternetAddress(from, fromName, charset));
			} catch (UnsupportedEncodingException e) {
				m.setFrom(new InternetAddress(from));
			}
		}
		m.setRecipients(Message.RecipientType.TO, InternetAddress.parse(orDefault(recipients, orDefault(to, "")), !lenient));
		if (cc != null && cc.length() > 0) m.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, !lenient));
		if (bcc != null && bcc.length() > 0) m.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc, !lenient));
		m.setSubject(orDefault(subj, orDefault(subject, "")), charset);
		m.setSentDate(new Date());
		String type = (html ? "text/html" : "text/plain") + "; charset=" + charset;
		if (attachments == null || attachments.isEmpty()) {
			m.setContent(body == null ? "" : body, type);
		} else {
			MimeMultipart mp = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			text.setContent(body == null ? "" : body, type);
			mp.addBodyPart(text);
			for (Object o : attachments) {
				File f = o instanceof File ? (File) o : new File(String.valueOf(o));
				MimeBodyPart a = new MimeBodyPart();
				a.setDataHandler(new DataHandler(new FileDataSource(f)));
				a.setFileName(f.getName());
				mp.addBodyPart(a);
			}
			m.setContent(mp);
		}
		m.saveChanges();
		return m;
	}

	/** the message of the file's text, with the files attached */
	public MimeMessage buildMessage(File body, List<File> attachments) throws MessagingException, IOException {
		String text = new String(java.nio.file.Files.readAllBytes(body.toPath()), charset);
		return buildMessage(to, null, null, subject, text, body.getName().toLowerCase().endsWith("html") || body.getName().toLowerCase().endsWith("htm"), attachments, true);
	}

	/** sends the message to its recipients; fails with the server's answer */
	public boolean sendToRecipients(MimeMessage m, InternetAddress[] recipients) throws ErrorCodeException, MessagingException {
		try {
			if (authenticate) Transport.send(m, recipients, smtpUser, smtpPassword);
			else Transport.send(m, recipients);
			return true;
		} catch (AuthenticationFailedException e) {
			throw new ErrorCodeException(e.getMessage(), 2, e);
		}
	}

	public boolean send(MimeMessage m, InternetAddress[] recipients) throws ErrorCodeException, MessagingException {
		return sendToRecipients(m, recipients);
	}

	private boolean sendBuilt(String recipients, String cc, String bcc, String subj, String body, boolean html, List<?> attachments) throws ErrorCodeException {
		try {
			MimeMessage m = buildMessage(recipients, cc, bcc, subj, body, html, attachments, false);
			if (authenticate) Transport.send(m, smtpUser, smtpPassword);
			else Transport.send(m);
			return true;
		} catch (MessagingException e) {
			throw new ErrorCodeException(e.getMessage(), 1, e);
		}
	}

	/** sends a text mail to the recipients (comma-separated; the set recipient when empty) */
	public boolean send(String recipients, String cc, String bcc, String subj, String body) throws ErrorCodeException {
		return sendBuilt(recipients, cc, bcc, subj, body, false, null);
	}

	/** sends a text or HTML mail */
	public boolean send(String recipients, String cc, String bcc, String subj, String body, boolean html) throws IOException, ErrorCodeException {
		return sendBuilt(recipients, cc, bcc, subj, body, html, null);
	}

	/** sends a text or HTML mail with the attachments (files, or paths of files) */
	public boolean send(String recipients, String cc, String bcc, String subj, String body, boolean html, List<?> attachments) throws ErrorCodeException {
		return sendBuilt(recipients, cc, bcc, subj, body, html, attachments);
	}

	/** sends a text mail; the body comes before the subject here */
	public boolean sendMail(String recipients, String cc, String bcc, String body, String subj) throws ErrorCodeException {
		return sendBuilt(recipients, cc, bcc, subj, body, false, null);
	}

	public boolean sendMail(String recipients, String cc, String bcc, String body, String subj, boolean html) throws IOException, ErrorCodeException {
		return sendBuilt(recipients, cc, bcc, subj, body, html, null);
	}

	/**
	 * Builds a message with the given fields, sends it through the SMTP host and port and gives it back.
	 * The date is put in the Date header when given.
	 */
	public static MimeMessage sendEmail(String date, String from, String to, String cc, String bcc, String subject, String body,
			boolean html, boolean sendHtml, boolean debug, String smtpHost, String smtpPort, List<File> attachments) throws ErrorCodeException {
		EmailValidator ev = new EmailValidator(smtpHost + (smtpPort == null || smtpPort.length() == 0 ? "" : ":" + smtpPort), null, null, false, false, false);
		ev.debug = debug;
		ev.setFrom(from);
		try {
			MimeMessage m = ev.buildMessage(to, cc, bcc, subject, body, html && sendHtml, attachments, false);
			if (date != null && date.trim().length() > 0) m.setHeader("Date", date.trim());
			Transport.send(m);
			return m;
		} catch (MessagingException e) {
			throw new ErrorCodeException(e.getMessage(), 1, e);
		}
	}

	// ---------------------------------------------------------------- addresses

	/** true for one mail address, as ldap.MailAddress takes it */
	public static boolean isValidEmail(String s) {
		if (s == null) return false;
		try {
			new MailAddress(s.trim());
			return true;
		} catch (AddressException e) {
			return false;
		}
	}

	public static boolean isValid(String s) {
		return isValidEmail(s);
	}

	/** true for an address alone or with a name, as Name &lt;name@domain.tld&gt; */
	public static boolean isValidAddress(String s) {
		return s != null && isValidEmail(extractAddress(s));
	}

	/** a made-up valid address */
	public static String randomAddress() {
		return "user" + System.nanoTime() % 100000 + "@example.com";
	}

	/** the address part of "Name &lt;address&gt;"; the trimmed text when it has no angle brackets */
	public static String extractAddress(String s) {
		if (s == null) return null;
		int a = s.indexOf('<'), b = s.indexOf('>', a + 1);
		return (a >= 0 && b > a ? s.substring(a + 1, b) : s).trim();
	}

	/** the domain of the address, lower case; empty when it has none */
	public static String getDomain(String address) {
		String a = extractAddress(address);
		if (a == null) return "";
		int i = a.lastIndexOf('@');
		return i < 0 ? "" : a.substring(i + 1).toLowerCase();
	}

	/** the addresses of a comma-separated list; null when the list can't be read */
	public static InternetAddress[] parseAddresses(String list) {
		if (list == null) return null;
		try {
			return InternetAddress.parse(list, false);
		} catch (AddressException e) {
			return null;
		}
	}

	/** the addresses of header values (each a list); null for no values */
	public static InternetAddress[] parseAddressHeader(String[] values) {
		if (values == null) return null;
		List<InternetAddress> all = new ArrayList<InternetAddress>();
		for (String v : values) {
			InternetAddress[] a = parseAddresses(v);
			if (a != null) for (InternetAddress x : a) all.add(x);
		}
		return all.toArray(new InternetAddress[0]);
	}

	/** the addresses of the texts, each one address; null for null */
	public static InternetAddress[] toAddresses(String[] addresses) {
		if (addresses == null) return null;
		List<InternetAddress> all = new ArrayList<InternetAddress>();
		for (String s : addresses) {
			if (s == null || s.trim().length() == 0) continue;
			try {
				all.add(new InternetAddress(s.trim(), false));
			} catch (AddressException e) {
				// not an address: left out
			}
		}
		return all.toArray(new InternetAddress[0]);
	}

	// ---------------------------------------------------------------- text and headers

	/** a header or text in RFC 2047 encoded form decoded; line breaks removed when asked */
	public static String decodeText(String s, boolean unfold) {
		if (s == null) return null;
		String t = unfold ? s.replaceAll("\r?\n[ \t]*", " ") : s;
		try {
			return MimeUtility.decodeText(t);
		} catch (UnsupportedEncodingException e) {
			return t;
		}
	}

	/** the text without control characters and surrounding white space; empty for null */
	public static String cleanText(String s) {
		if (s == null) return "";
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) if (c >= ' ' || c == '\t') sb.append(c);
		return sb.toString().trim();
	}

	/** the header block of a raw message text, without what follows the first empty line */
	public static String stripHeaders(String text) {
		return extractHeaders(text);
	}

	/** the header block of a raw message text: what comes before the first empty line */
	public static String extractHeaders(String text) {
		if (text == null) return null;
		int i = text.indexOf("\r\n\r\n");
		if (i < 0) i = text.indexOf("\n\n");
		return i >= 0 ? text.substring(0, i) : text;
	}

	/** sender, subject and the first 200 characters of the message's text */
	public static String extractSummary(MimeMessage m) {
		StringBuilder sb = new StringBuilder();
		try {
			Address[] f = m.getFrom();
			sb.append(f == null || f.length == 0 ? "" : f[0].toString()).append(" - ").append(m.getSubject() == null ? "" : m.getSubject());
			String text = firstText(m);
			if (text != null) sb.append(" - ").append(text.length() > 200 ? text.substring(0, 200) : text);
		} catch (MessagingException | IOException e) {
			sb.append(e.getMessage());
		}
		return sb.toString();
	}

	private static String firstText(Part p) throws MessagingException, IOException {
		if (p.isMimeType("text/*")) return String.valueOf(p.getContent());
		if (p.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) p.getContent();
			for (int i = 0; i < mp.getCount(); i++) {
				String t = firstText(mp.getBodyPart(i));
				if (t != null) return t;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- parsing and storing

	public static MimeMessage parse(InputStream in) throws MessagingException {
		return new MimeMessage(Session.getInstance(new Properties()), in);
	}

	public static MimeMessage parseMessage(byte[] raw) throws MessagingException {
		return parse(new ByteArrayInputStream(raw));
	}

	public static MimeMessage parseMessage(File file) throws MessagingException, IOException {
		try (InputStream in = new FileInputStream(file)) {
			return parse(in);
		}
	}

	/** the message in its RFC 822 form */
	public static byte[] toBytes(MimeMessage m) throws MessagingException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			m.writeTo(out);
		} catch (IOException e) {
			throw new MessagingException(e.getMessage(), e);
		}
		return out.toByteArray();
	}

	public static void writeMessage(MimeMessage m, File file) throws MessagingException, IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			m.writeTo(out);
		}
	}

	public static void saveMessage(MimeMessage m, File file) throws MessagingException, IOException {
		writeMessage(m, file);
	}

	/** the directory messages are kept in: the given one, or else the spool directory the mail queues retry from */
	protected static File spoolDirectory(String dir) {
		if (dir == null || dir.length() == 0) return StorageDirectories.getInstance().getDirectory(2);
		File f = new File(dir);
		f.mkdirs();
		return f;
	}

	/** keeps the message's bytes in a new file of the spool directory (the default one when empty); false when it can't be written */
	protected static boolean spool(String dir, byte[] content) {
		File file = new File(spoolDirectory(dir), COUNTER.incrementAndGet() + "-" + System.currentTimeMillis() + StringDecoder.decode(""));
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(content);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** keeps the message's bytes from the sender to the recipients (the message's own when empty) in the default spool directory, to be sent */
	protected static void queue(byte[] content, String sender, String recipients) throws ErrorCodeException {
		EmailMessage message = new EmailMessage(content);
		if (recipients != null && recipients.length() > 0) message.setHeader("", recipients);
		if (!spool("", message.getContent())) throw new ErrorCodeException("the message could not be queued for " + sender + " " + recipients, 1);
	}

	/** keeps the message in the spool directory (the default one when empty) to be sent later; false when it can't be written */
	public static boolean saveMessage(String dir, EmailMessage message, boolean replace) {
		return spool(dir, message.getContent());
	}

	/** keeps the message from the sender to the recipients (the message's own when empty) in the default spool directory */
	public static boolean queueMessage(EmailMessage message, String sender, String recipients) throws ErrorCodeException {
		queue(message.getContent(), sender, recipients);
		return true;
	}

	/**
	 * The parts of the message: attachments and inline parts, and, when asked, the text parts too.
	 * With nested set, messages attached to the message are searched as well.
	 */
	public static List<MailPartData> extractParts(MimeMessage m, boolean withText, boolean nested) throws MessagingException, IOException {
		Vector<MailPartData> all = new Vector<MailPartData>();
		collect(m, all, nested);
		List<MailPartData> parts = new ArrayList<MailPartData>();
		for (MailPartData p : all) {
			if (withText || !isTextPart(p.getPart())) parts.add(p);
		}
		return parts;
	}

	private static boolean isTextPart(Part p) throws MessagingException {
		return p.getFileName() == null && p.isMimeType("text/*");
	}

	/** adds every leaf part of the message to the list; the count of parts added */
	public static int collectParts(MimeMessage m, Vector<MailPartData> parts, boolean nested) throws MessagingException, IOException {
		int before = parts.size();
		collect(m, parts, nested);
		return parts.size() - before;
	}

	private static void collect(Part p, Vector<MailPartData> parts, boolean nested) throws MessagingException, IOException {
		if (p.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) p.getContent();
			for (int i = 0; i < mp.getCount(); i++) collect(mp.getBodyPart(i), parts, nested);
			return;
		}
		if (nested && p.isMimeType("message/rfc822") && p.getContent() instanceof Part) {
			collect((Part) p.getContent(), parts, true);
			return;
		}
		String fileName = p.getFileName();
		boolean text = isTextPart(p);
		int kind = text ? MailPartData.KIND_TEXT : Part.INLINE.equalsIgnoreCase(p.getDisposition()) ? MailPartData.KIND_INLINE : MailPartData.KIND_ATTACHMENT;
		byte[] raw;
		try (InputStream in = p.getInputStream()) {
			raw = FileUtils2.readFully(in);
		}
		MailPartData d = new MailPartData(kind, text ? String.valueOf(p.getContent()) : null, p.getContentType(), raw);
		d.setPart(p);
		d.readHeaders(p);
		d.setIndex(raw.length);
		if (fileName != null) {
			d.setFileName(fileName);
			d.setDecodedName(decodeText(fileName, true));
		}
		parts.add(d);
	}

	// ---------------------------------------------------------------- checking servers

	/**
	 * Logs in to the mail server (protocol 1: SMTP, 2: POP3, else IMAP) with the user and password.
	 * @return 0 when the login works, 1 when the server can't be reached, 2 when it refuses (its answer in the buffer)
	 */
	public static int verifyConnection(String host, int port, String user, String password, int protocol, StringBuffer answer) {
		try (Socket probe = new Socket()) {
			probe.connect(new InetSocketAddress(host, port), 10000);
		} catch (IOException e) {
			return 1;
		}
		String name = protocol == 1 ? "smtp" : protocol == 2 ? "pop3" : "imap";
		ServerSettings settings = new ServerSettings(host, port, null, user, password, null, protocol == 2 ? ServerSettings.PROTOCOL_POP : ServerSettings.PROTOCOL_IMAP, port, ServerSettings.MODE_NONE, ServerSettings.MODE_NONE);
		settings.setEnabled(true);
		Session s = Session.getInstance(settings.toProperties());
		try {
			if (protocol == 1) {
				Transport t = s.getTransport("smtp");
				t.connect(host, port, user, password);
				t.close();
			} else {
				Store st = s.getStore(name);
				st.connect(host, port, user, password);
				st.close();
			}
			return 0;
		} catch (MessagingException e) {
			answer.append(e.getMessage());
			return 2;
		}
	}

	/**
	 * Asks the SMTP server whether it takes mail from the sender for the recipient, without sending any.
	 * @return 1 when it does, 2 when it refuses, 0 when the server can't be reached or answers neither way (its answer in the buffer)
	 */
	public static int validate(String server, int port, String recipient, String sender, int timeout, StringBuffer answer) {
		SmtpClient client = new SmtpClient();
		try {
			return client.checkRecipients(server, port, Collections.singletonList(extractAddress(recipient)), extractAddress(sender), false)[0] == 1 ? 1 : 2;
		} catch (MailException e) {
			answer.append(e.getMessage());
			return 0;
		}
	}

	/**
	 * Talks to the SMTP server as the sender for the recipient without sending mail.
	 * @throws ErrorCodeException with code 1 when the server can't be reached, 2 when it refuses
	 */
	public void connect(String sender, String user, String password, String server, String recipient) throws ErrorCodeException {
		StringBuffer answer = new StringBuffer();
		int code = validate(server, 25, recipient, sender, 30000, answer);
		if (code == 0) throw new ErrorCodeException("cannot reach " + server, 1);
		if (code != 1) throw new ErrorCodeException(answer.toString(), 2);
	}

	/** asks the server of the address's domain, on the port, whether it takes mail for the address (see validate) */
	public int probe(String address, int port) {
		return validate(getDomain(address), port, address, orDefault(from, address), 10000, new StringBuffer());
	}

	/**
	 * Checks the mailbox of the settings: 1 = its server can be reached, 2 = the login works.
	 * @return the checks asked for (bits) that passed; the problems of the others are added to the list
	 */
	public byte validate(byte checks, List<String> problems) throws CheckedWrapperException {
		if (mailbox == null) throw new CheckedWrapperException("no mailbox settings");
		StringBuffer sb = new StringBuffer();
		int protocol = mailbox.getProtocolType() == ServerSettings.PROTOCOL_POP ? 2 : 3;
		int code = verifyConnection(mailbox.getServerAddress(), mailbox.getPort(), mailbox.getUserName(), mailbox.getPassword(), protocol, sb);
		byte passed = 0;
		if ((checks & 1) != 0) {
			if (code != 1) passed |= 1;
			else problems.add("cannot reach " + mailbox.getServerAddress() + ":" + mailbox.getPort());
		}
		if ((checks & 2) != 0) {
			if (code == 0) passed |= 2;
			else problems.add(sb.length() > 0 ? sb.toString() : "cannot log in as " + mailbox.getUserName());
		}
		return passed;
	}

	// ---------------------------------------------------------------- reading the mailbox

	/** opens the folder of the mailbox (read only when asked) */
	public void selectFolder(String name, boolean readOnly) throws MessagingException {
		String protocol = orDefault(storeProtocol, mailbox != null && mailbox.getProtocolType() == ServerSettings.PROTOCOL_POP ? "pop3" : "imap");
		Session s = Session.getInstance(mailbox.toProperties());
		s.setDebug(debug);
		Store store = s.getStore(protocol);
		if (mailbox.getPort() > 0) store.connect(mailbox.getServerAddress(), mailbox.getPort(), mailbox.getUserName(), mailbox.getPassword());
		else store.connect(mailbox.getServerAddress(), mailbox.getUserName(), mailbox.getPassword());
		folder = store.getFolder(orDefault(name, orDefault(mailbox.getFolder(), "INBOX")));
		folder.open(readOnly ? Folder.READ_ONLY : Folder.READ_WRITE);
	}

	/** only messages whose subject holds the text (in the same case when asked), at most max of them, the newest (all when max is negative) */
	public void setFilter(String subjectText, int max, boolean matchCase) {
		this.subjectFilter = subjectText;
		this.matchCase = matchCase;
		this.maxMessages = max;
	}

	/** the messages of the selected folder that pass the filter */
	public Message[] fetchMessages() throws MessagingException {
		if (folder == null) selectFolder(null, true);
		Message[] all = subjectFilter == null || subjectFilter.length() == 0 ? folder.getMessages() : folder.search(new SubjectTerm(subjectFilter));
		if (matchCase && subjectFilter != null && subjectFilter.length() > 0) {
			List<Message> kept = new ArrayList<Message>();
			for (Message m : all) if (m.getSubject() != null && m.getSubject().contains(subjectFilter)) kept.add(m);
			all = kept.toArray(new Message[0]);
		}
		if (maxMessages < 0 || all.length <= maxMessages) return all;
		Message[] some = new Message[maxMessages];
		System.arraycopy(all, all.length - maxMessages, some, 0, maxMessages);
		return some;
	}
}
