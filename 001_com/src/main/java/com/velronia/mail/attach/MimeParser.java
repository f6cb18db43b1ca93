package com.velronia.mail.attach;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.ParseException;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.errors.ConfigException;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.mail.filter.MailPartData;
import com.velronia.mail.filter.ServerSettings;

/**
 * The mail helper under the names the mail.attach side of the program uses; the work is done by {@link EmailValidator}.
 */
public class MimeParser extends EmailValidator {

	/** a factor tests use to make numbers */
	public static final int sizeUnit = RANDOM_FACTOR;

	public MimeParser() {
	}

	public MimeParser(ServerSettings mailbox) {
		super(mailbox);
	}

	public MimeParser(String protocol, String host, String user, String password, String smtpServer, String from,
			String smtpUser, String smtpPassword, String folder, boolean debug) {
		super(protocol, host, user, password, smtpServer, from, smtpUser, smtpPassword, folder, debug);
	}

	public MimeMessage createMessage(String recipients, String cc, String bcc, String subject, String body, boolean html,
			List<?> attachments, boolean lenient) throws MessagingException {
		return buildMessage(recipients, cc, bcc, subject, body, html, attachments, lenient);
	}

	public static MimeMessage createMessage(String date, String from, String to, String cc, String bcc, String subject, String body,
			boolean html, boolean sendHtml, boolean debug, String smtpHost, String smtpPort, List<File> attachments) throws ErrorCodeException {
		return sendEmail(date, from, to, cc, bcc, subject, body, html, sendHtml, debug, smtpHost, smtpPort, attachments);
	}

	public byte check(byte checks, List<String> problems) throws ConfigException {
		try {
			return validate(checks, problems);
		} catch (CheckedWrapperException e) {
			throw new ConfigException(e.getMessage(), e);
		}
	}

	public static int fillBuffer(String host, int port, String user, String password, int protocol, StringBuffer answer) {
		return verifyConnection(host, port, user, password, protocol, answer);
	}

	public static int verifyAddress(String server, int port, String recipient, String sender, int timeout, StringBuffer answer) {
		return validate(server, port, recipient, sender, timeout, answer);
	}

	public int measure(String address, int port) {
		return probe(address, port);
	}

	public static MimeMessage loadMessage(File file) throws MessagingException, IOException {
		return parseMessage(file);
	}

	public MimeMessage parse(byte[] raw) throws MessagingException {
		return parseMessage(raw);
	}

	public static List<MailPartData> parseParts(MimeMessage m, boolean withText, boolean nested) throws MessagingException, IOException {
		return extractParts(m, withText, nested);
	}

	public void openFolder(String name, boolean readOnly) throws MessagingException {
		selectFolder(name, readOnly);
	}

	public void openFolder(String subjectText, int max, boolean matchCase) {
		setFilter(subjectText, max, matchCase);
	}

	public Message[] getMessages() throws MessagingException {
		return fetchMessages();
	}

	public static boolean isEmailAddress(String s) {
		return isValidEmail(s);
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String blankString() {
		return "";
	}

	public static String decodeHeader(String value) {
		return value == null ? "" : decodeText(value, true);
	}

	public static String decodeHeaderValue(String value) {
		return decodeText(value, true);
	}

	public static String decodeValue(String value, boolean unfold) {
		return decodeText(value, unfold);
	}

	public static String extractDomain(String address) {
		return getDomain(address);
	}

	/** the content type without its parameters, lower case */
	public static String baseType(String contentType) {
		if (contentType == null) return null;
		try {
			return new ContentType(contentType).getBaseType().toLowerCase();
		} catch (ParseException e) {
			int i = contentType.indexOf(';');
			return (i < 0 ? contentType : contentType.substring(0, i)).trim().toLowerCase();
		}
	}

	public static String getBodyPreview(MimeMessage m) {
		return extractSummary(m);
	}

	public static InternetAddress[] parseAddresses(String[] values) {
		return parseAddressHeader(values);
	}

	/** keeps the message in the spool directory (the default one when empty); false when it can't be written */
	public static boolean store(String dir, MailMessage message, boolean replace) {
		return spool(dir, message.getData());
	}

	/** keeps the message from the sender to the recipients in the default spool directory, to be sent */
	public static void deliver(MailMessage message, String sender, String recipients) throws ErrorCodeException {
		queue(message.getData(), sender, recipients);
	}
}
