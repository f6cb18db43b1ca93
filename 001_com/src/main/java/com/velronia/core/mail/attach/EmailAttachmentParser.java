package com.velronia.core.mail.attach;

import com.velronia.errors.AppException;
import com.velronia.util.ByteEncoder;
import com.velronia.util.ByteSearcher;
import com.velronia.util.FileUtils;
import com.velronia.util.FileUtils2;
import com.velronia.mail.attach.AttachmentInfo;
import com.velronia.mail.attach.MailSettings;
import com.velronia.mail.attach.MimeParser;
import com.velronia.mail.attach.RouteCollector;
import com.velronia.mail.attach.RouteEntry;
import com.velronia.util.PatternFilenameFilter;
import com.velronia.files.FileInfoTool;
import com.velronia.core.log.Logger2;
import com.velronia.regex.RegexUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.ContentDisposition;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;

import mime.stream.parser.ParseContext;
import mime.stream.parser.PartParser;
import mime.stream.parser.SeparatorDetector;
import mime.stream.parser.Session2;
import unnamed.StringDecoder;

public class EmailAttachmentParser {

	private static final String SOURCE_NAME = "EmailAttachmentParser";

	private static final String EMPTY = "";

	private static Session session = null;

	/**
	 * Adds text to the HTML and plain text sections of a message.
	 * 
	 * @param  message  Message to modify
	 * @param  htmlText HTML text to add
	 * @param  plainText plain text to add
	 * @param atEnd if true adds at end of the document, else attaches at the beginning
	 * @return true if the message was changed
	 */
	public boolean modifyMessageText(MimeMessage message, String htmlText, String plainText, boolean atEnd) {
		try {

			Object obj = message.getContent();
			String contentType = message.getContentType();

			if (obj instanceof Multipart) {
				Multipart multi = (Multipart) obj;
				boolean bChange = false;

				for (int i = 0; i < multi.getCount(); i++) {
					BodyPart part = multi.getBodyPart(i);
					obj = part.getContent();
					contentType = part.getContentType();
					contentType = contentType.toLowerCase();

					// Multi part within multi part
					if (contentType.indexOf(StringDecoder.decode("")) >= 0) {
						if (addTextToPart(obj, contentType, htmlText, plainText, atEnd)) {
							message.saveChanges();
							return true;
						}
					} else if (contentType.indexOf("text/html") >= 0) {
						obj = injectText(atEnd, obj.toString(), htmlText);
						part.setContent(obj, contentType);
						bChange = true;

					} else if (contentType.indexOf("text/plain") >= 0) {
						if (atEnd) {
							obj = obj.toString() + StringDecoder.decode("") + plainText;
						} else {
							obj = plainText + StringDecoder.decode("") + obj.toString();
						}
						part.setContent(obj, contentType);
						bChange = true;
					}
				}

				if (bChange) {
					message.saveChanges();
				}

				return bChange;
			}

			if (contentType.toLowerCase().indexOf("text/html") >= 0) {
				obj = injectText(atEnd, obj.toString(), htmlText);
				message.setContent(obj, contentType);
				message.saveChanges();
				return true;
			}

			if (contentType.toLowerCase().indexOf("text/plain") >= 0) {
				if (atEnd) {
					obj = obj.toString() + StringDecoder.decode("") + plainText;
				} else {
					obj = plainText + StringDecoder.decode("") + obj.toString();
				}
				message.setContent(obj, contentType);
				message.saveChanges();
				return true;
			}

		} catch (MessagingException e) {
			Logger2.log(40000, SOURCE_NAME, e.getMessage(), e);
		} catch (IOException e) {
			Logger2.log(40000, SOURCE_NAME, e.getMessage(), e);
		} catch (Exception e) {
			Logger2.log(40000, SOURCE_NAME, e.getMessage(), e);
		}
		return false;
	}

	private Session getSession() {
		if (session == null) {
			session = Session.getInstance(new Properties());
		}
		return session;
	}

	/**
	 * Transforms contents of a message
	 * @param message message to modify
	 * @param rewriter transformer
	 * @return true if the message was changed
	 */
	public boolean transformMessage(MimeMessage message, LineRewriter rewriter) {
		try {

			Object obj = message.getContent();
			String contentType = message.getContentType();

			if (obj instanceof Multipart) {
				Multipart multi = (Multipart) obj;
				boolean bChange = false;

				for (int i = 0; i < multi.getCount(); i++) {
					BodyPart part = multi.getBodyPart(i);
					obj = part.getContent();
					contentType = part.getContentType();
					contentType = contentType.toLowerCase();

					// Multi part within multi part
					if (contentType.indexOf(StringDecoder.decode("")) >= 0 || contentType.indexOf(StringDecoder.decode("")) >= 0) {
						if (transformMultipart(obj, contentType, rewriter)) {
							message.saveChanges();
							return true;
						}
					} else if (contentType.indexOf("text/html") >= 0) {
						String replacement = rewriter.rewriteHtml(obj.toString());
						if (!replacement.equals(obj)) {
							part.setContent(replacement, contentType);
							bChange = true;
						}
					} else if (contentType.indexOf("text/plain") >= 0) {
						String replacement = rewriter.rewritePlain(obj.toString());
						if (!replacement.equals(obj)) {
							part.setContent(replacement, contentType);
							bChange = true;
						}
					}
				}

				if (bChange) {
					message.saveChanges();
				}

				return bChange;
			}

			if (contentType.toLowerCase().indexOf("text/html") >= 0) {
				String replacement = rewriter.rewriteHtml(obj.toString());
				if (!replacement.equals(obj)) {
					message.setContent(replacement, contentType);
					message.saveChanges();
					return true;
				}
				return false;
			}

			if (contentType.toLowerCase().indexOf("text/plain") >= 0) {
				String replacement = rewriter.rewritePlain(obj.toString());
				if (!replacement.equals(obj)) {
					message.setContent(replacement, contentType);
					message.saveChanges();
					return true;
				}
				return false;
			}

		} catch (MessagingException e) {
			Logger2.log(30000, SOURCE_NAME, e.getMessage(), e);
		} catch (IOException e) {
			Logger2.log(40000, SOURCE_NAME, e.getMessage(), e);
		} catch (Exception e) {
			Logger2.log(40000, SOURCE_NAME, e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Reads the embedded part that follows the first separator line of a file
	 * @param file
	 * @param map list of MailSettings instances
	 * @return true if successful
	 */
	private boolean readMessageFile(File file, List<MailSettings> map) {

		String line;
		try {
			FileReader fr = new FileReader(file);
			LineNumberReader lnr = new LineNumberReader(fr);

			while ((line = lnr.readLine()) != null) {
				if (isSeparatorLine(line)) {
					boolean boo = readPart(map, lnr, line);
					lnr.close();
					return boo;
				}
			}
			lnr.close();
		} catch (IOException ioe) {
			Logger2.log(40000, this, StringDecoder.decode("") + ioe.getMessage());
		}

		return false;
	}

	/**
	 * Copies an embedded part into a temporary file, decodes it and adds it to the list
	 * @param map list of MailSettings instances
	 * @param lnr where to read data
	 * @param IN first line from where to read
	 * @return true if able to extract part out with success
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	private boolean readPart(List<MailSettings> map, LineNumberReader lnr, String IN) throws IOException, FileNotFoundException {
		// Get name of file
		String line = IN;
		String name = line.substring(StringDecoder.decode("").length());

		File file = File.createTempFile(EMPTY, null);
		OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
		os.write((line + "\r\n").getBytes());

		boolean boo = false;
		while (true) {
			line = lnr.readLine();
			if (line == null) {
				break;
			}

			os.write((line + "\r\n").getBytes());

			if (line.trim().equals(StringDecoder.decode(""))) {
				boo = true;
				os.write("\r\n".getBytes());
				break;
			}
		}
		os.close();

		if (boo) {
			if (decodeFile(file, StringDecoder.decode(""))) {
				AttachmentInfo attachInfo = new AttachmentInfo();
				attachInfo.setFile(file);
				attachInfo.setLabel(name);

				MailSettings result = new MailSettings();
				result.host = name;
				result.listener = attachInfo;
				map.add(result);
				return true;
			}
		} else {
			file.delete();
		}

		return false;
	}

	private String stripQuotes(String filename) {
		if (filename == null || filename.length() < 3) {
			return filename;
		}

		if (filename.charAt(0) == '"' && filename.charAt(filename.length() - 1) == '"') {
			filename = filename.substring(1, filename.length() - 1);
		}

		if (filename.charAt(0) == '\'' && filename.charAt(filename.length() - 1) == '\'') {
			filename = filename.substring(1, filename.length() - 1);
		}

		return filename;
	}

	/**
	 * This method works on a Mime type file. First it tries to read it as a
	 * file with an embedded part. Second time, it looks at the nested mime
	 * types and tries to parse them out
	 */
	public List<MailSettings> parseAttachments(File sFile, List<String> nestedSeparators) throws IOException, MessagingException {
		List<MailSettings> mailSettingsList = new ArrayList<MailSettings>();

		SeparatorDetector sd = new SeparatorDetector();
		String boundary = sd.getSeparator(sFile);

		// Try to read it as a message file
		if (sd.isDetected() && readMessageFile(sFile, mailSettingsList)) {
			return mailSettingsList;
		}

		if (boundary == null || boundary.length() == 0) {
			return mailSettingsList;
		}

		nestedSeparators.add(boundary);
		InputStream is = new FileInputStream(sFile);
		ParseContext parseContext = new ParseContext();
		PartParser mp = new PartParser(is, boundary, parseContext);
		List<Session2> parts = mp.parse();

		for (int i = 0; i < parts.size(); i++) {
			MailSettings attachInfo = new MailSettings();
			attachInfo.session = parts.get(i);
			attachInfo.user = "" + (i + 1);

			// Set name
			String name = getAttachmentName(parts.get(i), true);

			if (shouldKeepPart(name, parts.get(i))) {
				attachInfo.host = name;
				mailSettingsList.add(attachInfo);
			} else {
				attachInfo.host = null;
				mailSettingsList.add(attachInfo);
			}

			String contentType = parts.get(i).getContentType();
			boolean yesNested = parseNestedPart(sFile, nestedSeparators, parseContext, contentType, mailSettingsList, attachInfo.user);
			attachInfo.debug = yesNested;
		}
		is.close();
		renameDuplicates(mailSettingsList);
		return mailSettingsList;
	}

	private boolean decodeFile(File file, String encoding) throws IOException {
		if (!file.exists()) {
			return false;
		}

		File rtmp = File.createTempFile("base64", null);
		OutputStream fos = new BufferedOutputStream(new FileOutputStream(rtmp));
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
		try {
			InputStream is = MimeUtility.decode(bis, encoding);

			byte[] b = new byte[4096];
			int nRead = is.read(b);
			while (nRead != -1) {
				fos.write(b, 0, nRead);
				nRead = is.read(b);
			}
			is.close();
			fos.close();

			if (!file.delete()) {
				Logger2.log(40000, this, StringDecoder.decode("") + file.getAbsolutePath());
			}

			if (!rtmp.renameTo(file)) {
				Logger2.log(40000, this,
						StringDecoder.decode("") + rtmp.getAbsolutePath() + StringDecoder.decode("") + file.getAbsolutePath());
			}
			return true;
		} catch (MessagingException me) {
			Logger2.log(40000, this, StringDecoder.decode("") + file.getAbsolutePath() + StringDecoder.decode("")
					+ me.getMessage());
			fos.close();
			return false;
		}
	}

	private boolean parseNestedPart(File sFile, List<String> nestedSeparators, ParseContext parseContext, String contentType, List<MailSettings> mailSettingsList, String parentSeq)
			throws IOException {

		String nestedBoundary = extractValue(contentType);
		if (nestedBoundary != null && nestedBoundary.length() > 0) {

			nestedSeparators.add(nestedBoundary);

			InputStream is = new FileInputStream(sFile);

			PartParser mp = new PartParser(is, nestedBoundary, parseContext);
			List<Session2> parts = mp.parse();
			for (int i = 0; i < parts.size(); i++) {

				MailSettings attachInfo = new MailSettings();
				attachInfo.session = parts.get(i);
				attachInfo.user = parentSeq + StringDecoder.decode("") + (i + 1);

				// Set name
				String nameMaybe = getAttachmentName(parts.get(i), true);

				if (shouldKeepPart(nameMaybe, parts.get(i))) {
					attachInfo.host = nameMaybe;
					mailSettingsList.add(attachInfo);
				} else {
					attachInfo.host = null;
					mailSettingsList.add(attachInfo);
				}

				String nContentType = parts.get(i).getContentType();
				boolean yesNested = parseNestedPart(sFile, nestedSeparators, parseContext, nContentType, mailSettingsList, attachInfo.user);
				attachInfo.debug = yesNested;
			}

			is.close();

			return true;
		}

		return false;
	}

	/**
	 * Applies the rewriter to the HTML and plain text sections of a multi part
	 * @param obj
	 * @param contentType
	 * @param rewriter
	 * @return true if a section was changed
	 */
	private boolean transformMultipart(Object obj, String contentType, LineRewriter rewriter) {
		boolean bChange = false;
		try {
			Multipart multi = (Multipart) obj;

			for (int i = 0; i < multi.getCount(); i++) {
				BodyPart part = multi.getBodyPart(i);
				obj = part.getContent();
				contentType = part.getContentType().toLowerCase();

				if (contentType.toLowerCase().indexOf("text/html") >= 0) {
					String value = obj.toString();
					String replacement = rewriter.rewriteHtml(value);
					if (!value.equals(replacement)) {
						part.setContent(replacement, contentType);
						bChange = true;
					}

				} else if (contentType.toLowerCase().indexOf("text/plain") >= 0) {
					String value = obj.toString();
					String replacement = rewriter.rewritePlain(value);
					if (!value.equals(replacement)) {
						part.setContent(replacement, contentType);
						bChange = true;
					}
				} else if (contentType.toLowerCase().indexOf(StringDecoder.decode("")) >= 0) {
					return transformMultipart(obj, contentType, rewriter);
				}
			}

			if (bChange) {
				return true;
			}

		} catch (MessagingException e) {
			Logger2.log(40000, SOURCE_NAME, e.getMessage(), e);
		} catch (IOException e) {
			Logger2.log(40000, SOURCE_NAME, e.getMessage(), e);
		} catch (Exception e) {
			Logger2.log(40000, SOURCE_NAME, e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Create a new email file with converted document as an attachment.
	 * @param file
	 * @param htmlText text to add to either HTML or plain section, if the HTML section is not present
	 * @param plainText text to add to plain section
	 * @param attachAsFile true = create detached attached file
	 * @param atEnd if true adds at end of the document, else attaches at the beginning
	 */
	private void processFile(File file, String htmlText, String plainText, boolean attachAsFile, boolean atEnd) throws IOException, MessagingException {

		// Try to process using MimeMessage
		if (System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
			try {
				boolean boo = processFileWithMessage(file, htmlText, plainText, atEnd);
				if (boo) {
					return;
				}
			} catch (AppException ae) {
				Logger2.log(40000, this, ae.getMessage(), ae);
				throw new IOException(ae.getMessage());
			}
		}

		// Otherwise build a new multipart message around the original content
		FileInputStream is = new FileInputStream(file);
		MimeMessage message = parseMessage(is);

		// Get ready to create a new message
		MimeMessage multi = new MimeMessage(getSession());

		// Body part to hold the old stuff
		MimeBodyPart bodyPart1 = new MimeBodyPart();
		bodyPart1.setContent(message.getContent(), message.getContentType());

		// Body part to hold any new stuff (converted HTML)
		MimeBodyPart bodyPart2 = new MimeBodyPart();

		File newFile = null; // Temporary attachment file, deleted once the message is written

		if (attachAsFile) {

			// Write out htmlText to a file
			String tempFilePrefix = System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
			newFile = File.createTempFile(tempFilePrefix, StringDecoder.decode(""));
			FileUtils2.writeText(newFile, htmlText);

			bodyPart2.attachFile(newFile);

			if (System.getProperty(StringDecoder.decode(""), "false").equals(StringDecoder.decode(""))) {
				bodyPart2.setDisposition(MimeBodyPart.INLINE);
			}

			bodyPart2.setHeader("Content-Type", StringDecoder.decode("") + newFile.getName());
		} else {
			bodyPart2.setContent(htmlText, "text/html");

			bodyPart2.setHeader("Content-Disposition", System.getProperty(StringDecoder.decode(""), "inline"));
		}

		// Create multipart containing body parts and then set content of multi
		Multipart multipart = new MimeMultipart();
		multipart.addBodyPart(bodyPart1);
		multipart.addBodyPart(bodyPart2);

		// Copy header lines of the original message
		Enumeration<String> e = message.getAllHeaderLines();
		while (e.hasMoreElements()) {
			String line = e.nextElement();
			multi.addHeaderLine(line);
		}

		// Create a new message
		multi.setContent(multipart);
		multi.saveChanges();

		// Write email to workingFile
		File workingFile = new File(file + StringDecoder.decode(""));

		FileOutputStream fos = new FileOutputStream(workingFile);
		multi.writeTo(fos);

		// Close input and output streams
		fos.close();
		is.close();

		// Delete the original file, delete the temporary attachment
		file.delete();
		if (newFile != null) { // Null if attachment is a string
			newFile.delete();
		}

		// Rename working file to file
		workingFile.renameTo(file);
	}

	private static void decodeInto(File srcFile, File dstFile) {
		try {
			FileInputStream fis = new FileInputStream(srcFile);
			InputStream is = MimeUtility.decode(fis, StringDecoder.decode(""));
			FileUtils2.writeStream(dstFile, is);

		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (MessagingException me) {
			me.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	private static void processDirectory() throws IOException, AppException, MessagingException {
		EmailAttachmentParser eap = new EmailAttachmentParser();

		File srcDir = new File(StringDecoder.decode(""));
		File dstDir = new File(StringDecoder.decode(""));

		FileUtils.deleteRecursive(dstDir);
		dstDir.mkdirs();

		PatternFilenameFilter ff = new PatternFilenameFilter();
		ff.addInclude(StringDecoder.decode(""));

		File[] files = srcDir.listFiles(ff);
		String docName = StringDecoder.decode("");

		for (int i = 0; i < files.length; i++) {
			List<File> attachments = new ArrayList<File>();
			List<String> filenames = new ArrayList<String>();
			RouteCollector rc = new RouteCollector();

			eap.buildSummary(files[i], filenames, rc);

			if (filenames.size() == 0) {
				System.out.println(files[i].getName() + StringDecoder.decode(""));
				continue;
			}

			File regUnwrapped = null;
			if (rc.getState() == 1) {
				regUnwrapped = eap.extractParts(files[i], dstDir, attachments, docName, docName, false, true);
			} else {
				regUnwrapped = eap.extractAttachments(files[i], dstDir, attachments, docName, true, rc);
			}

			if (regUnwrapped == null) {
				System.out.println(files[i].getName() + StringDecoder.decode(""));
				continue;
			}

			File destFile = new File(dstDir, files[i].getName());
			if (destFile.exists()) {
				destFile.delete();
			}

			regUnwrapped.renameTo(destFile);
		}

		FileUtils2.cleanUp(StringDecoder.decode(""));
	}

	/**
	 * Adds text to a multi part. HTML sections get the HTML text, plain text
	 * sections get the plain text appended at the end.
	 * multi - contains the multi part message
	 * contentType - content type of this multi part
	 * htmlText - to add to the HTML section
	 * plainText - to add to the text/plain section
	 * atEnd - where to place the HTML text
	 */
	private boolean addTextToPart(Object obj, String contentType, String htmlText, String plainText, boolean atEnd) {
		boolean bChange = false;
		try {
			Multipart multi = (Multipart) obj;

			for (int i = 0; i < multi.getCount(); i++) {
				BodyPart part = multi.getBodyPart(i);
				obj = part.getContent();
				contentType = part.getContentType().toLowerCase();

				if (contentType.toLowerCase().indexOf("text/html") >= 0) {
					obj = injectText(atEnd, obj.toString(), htmlText);
					part.setContent(obj, contentType);
					bChange = true;

				} else if (contentType.toLowerCase().indexOf("text/plain") >= 0) {
					obj = obj.toString() + StringDecoder.decode("") + plainText;
					part.setContent(obj, contentType);
					bChange = true;
				} else if (contentType.toLowerCase().indexOf(StringDecoder.decode("")) >= 0) {
					return addTextToPart(obj, contentType, htmlText, plainText, atEnd);
				}
			}

			if (bChange) {
				return true;
			}

		} catch (MessagingException e) {
			Logger2.log(40000, SOURCE_NAME, e.getMessage(), e);
		} catch (IOException e) {
			Logger2.log(40000, SOURCE_NAME, e.getMessage(), e);
		} catch (Exception e) {
			Logger2.log(40000, SOURCE_NAME, e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Injects text either at beginning or at the end of html section
	 * @param atEnd
	 * @param html
	 * @param text
	 * @return the html with the text inserted
	 */
	private String injectText(boolean atEnd, String html, String text) {
		boolean bAtEnd = atEnd;

		if (html == null) {
			return text;
		}

		if (bAtEnd) {
			// Insert before the configured end marker, else append to the end
			String endMarker = System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).toLowerCase();
			int nIndex = html.toLowerCase().indexOf(endMarker);
			if (nIndex >= 0) {
				html = html.substring(0, nIndex) + text + html.substring(nIndex, html.length());
			} else {
				html += text;
			}
		} else {

			// Insert after the tag that holds the configured start marker,
			// else add to beginning of the text
			String startMarker = System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).toLowerCase();
			int nIndex = html.toLowerCase().indexOf(startMarker);
			if (nIndex >= 0) {
				int nClose = html.toLowerCase().indexOf('>', nIndex);
				html = html.substring(0, nClose + 1) + text + html.substring(nClose + 1, html.length());
			} else {
				// Add beginning
				html = text + html;
			}
		}

		return html;
	}

	/**
	 * Adds text to an email message. Writes output to a temporary file.
	 * @param file - file that contains a MIME message
	 * @param htmlText - text to add to the document (only if the document has a text/html section)
	 * @param plainText - text to add to the document, in case there is a plain text
	 * @param atEnd add at the end of document, else add at beginning
	 */
	private boolean processFileWithMessage(File file, String htmlText, String plainText, boolean atEnd) throws AppException, FileNotFoundException {

		// Create the input stream
		FileInputStream fis = new FileInputStream(file);

		MimeMessage message = parseMessage(fis);

		boolean bChanged = modifyMessageText(message, htmlText, plainText, atEnd);

		try {
			fis.close();
		} catch (IOException ioe) {
			Logger2.log(40000, this, StringDecoder.decode("") + file + StringDecoder.decode("") + ioe.getMessage());
		}

		if (!bChanged) {
			return false;
		}

		try {

			// Save message to a temporary file
			File tempFile = File.createTempFile(StringDecoder.decode(""), null);
			MimeParser.writeMessage(message, tempFile);

			// Now replace original file with the file containing the updated message
			if (file.exists()) {
				file.delete();
			}
			return tempFile.renameTo(file);
		} catch (IOException ioe) {
			Logger2.log(40000, this, StringDecoder.decode("") + ioe.getMessage());
		} catch (MessagingException me) {
			Logger2.log(40000, this, StringDecoder.decode("") + me.getMessage());
		}
		return false;
	}

	private String trimMarkers(String value) {
		if (value == null) {
			return null;
		}

		String prefix = StringDecoder.decode("");
		String suffix = StringDecoder.decode("");
		value = value.trim();
		int i1 = value.indexOf(prefix);
		int i2 = value.indexOf(suffix);

		if (i1 >= 0 && i2 >= 0 && i2 > i1) {
			return value.substring(prefix.length(), value.length() - suffix.length());
		}

		return value;
	}

	/**
	 * Parses InputStream object into a Mime Message
	 * @param is
	 * @return the message, or null if it could not be parsed
	 */
	public MimeMessage parseMessage(InputStream is) {
		MimeMessage message = null;

		try {
			// Get session and create email object from it
			message = new MimeMessage(getSession(), is);

		} catch (MessagingException me) {
			Logger2.log(40000, this, me.getMessage(), me);
		}

		return message;
	}

	/**
	 * Copies a file up to its first separator line and writes the footer after it.
	 * @param file file to copy
	 * @param footer text to write after the copied lines
	 * @return a temporary file that contains the copied lines with the footer
	 * @throws java.lang.IOException
	 * @throws java.io.FileNotFoundException
	 */
	private File writeWithFooter(File file, String footer) throws FileNotFoundException, IOException {

		FileReader fr = new FileReader(file);
		LineNumberReader lnr = new LineNumberReader(fr);

		// Write out converted text to a temporary file
		File tmp = File.createTempFile(EMPTY, null);
		PrintWriter pw = new PrintWriter(tmp);

		String line;
		boolean bHeader = true;

		while ((line = lnr.readLine()) != null) {

			// If we have reached end of original attachment, then break
			if (isSeparatorLine(line)) {
				break;
			}

			// Extra line before the first blank line
			if (line.trim().length() == 0 && bHeader) {
				bHeader = false;
				pw.println(StringDecoder.decode(""));
			}

			pw.println(line);
		}
		pw.println(footer);

		lnr.close();
		pw.close();

		return tmp;
	}

	/**
	 * Checks if a given String instance matches a known boundary string pattern.
	 * @param line
	 * @return true if the line is a separator
	 */
	private boolean isSeparatorLine(String line) {
		return RegexUtils.containsMatch(line, StringDecoder.decode(""));
	}

	/**
	 * Decides whether a part is kept as a named attachment.
	 */
	private boolean shouldKeepPart(String name, Session2 part) {
		// Parts without a name are not kept
		if (name == null) {
			return false;
		}

		String contentType = part.getContentType();
		List<String> contentId = part.getHeaders("Content-ID");
		if (System.getProperty(StringDecoder.decode(""), "false").equals(StringDecoder.decode(""))) {
			contentId = null;
		}

		// Parts with a Content-ID and a matching content type are not kept
		if (contentId != null && contentId.size() > 0 && contentId.get(0).trim().length() > 0 && contentType.toLowerCase().startsWith(StringDecoder.decode(""))) {
			return false;
		}
		return true;
	}

	/**
	 * Writes the file with the html text appended and copies the routed attachments
	 * into the destination directory
	 * @param file
	 * @param dstDir
	 * @param attachmentList
	 * @param html
	 * @param includeRouteFile
	 * @param routeHandler
	 * @return the temporary file, or null on failure
	 */
	public File extractAttachments(File file, File dstDir, List<File> attachmentList, String html, boolean includeRouteFile, RouteCollector routeHandler) {
		try {
			File tempFile = writeWithFooter(file, html);

			// Copy the routed attachments into destination directory
			List<RouteEntry> attachList = routeHandler.getEntries();
			for (int i = 0; i < attachList.size(); i++) {
				File rFileDst = fileInDirectory(dstDir, attachList.get(i).getLabel());
				if (!FileInfoTool.createOperations().copyContents(attachList.get(i).getFile(), rFileDst)) {
					Logger2.log(40000, this,
							StringDecoder.decode("") + attachList.get(i).getFile() + StringDecoder.decode("") + rFileDst);
					return null;
				}
			}
			return tempFile;
		} catch (IOException ioe) {
			Logger2.log(40000, this, StringDecoder.decode("") + ioe.getMessage());
			return null;
		}
	}

	/**
	 * Saves the named parts of a message into the output directory and rebuilds the
	 * message without them
	 * @param file
	 * @param outputDir
	 * @param attachmentList receives the saved files
	 * @param html
	 * @param plainText
	 * @param processRouting
	 * @param includeRouteFile
	 * @return the rebuilt message file, or null if no boundary was found
	 * @throws IOException
	 * @throws MessagingException
	 */
	public File extractParts(File file, File outputDir, List<File> attachmentList, String html, String plainText, boolean processRouting, boolean includeRouteFile) throws IOException,
			MessagingException {

		boolean saveUnnamed = false;
		List<String> nestedSeparators = new ArrayList<String>();

		// Unwrap the parts of the message
		List<MailSettings> result = parseAttachments(file, nestedSeparators);
		if (nestedSeparators.size() == 0) {
			return null;
		}

		Iterator<MailSettings> it = result.iterator();
		while (it.hasNext()) {
			MailSettings mas = it.next();

			// Do not save filter rejected parts
			if (mas.host == null) {
				if (saveUnnamed && !mas.debug) {
					File wr = new File(outputDir, StringDecoder.decode("") + mas.user + StringDecoder.decode(""));
					mas.session.saveTo(wr);
				}
				mas.session.release();
				continue;
			}

			File wr = fileInDirectory(outputDir, mas.host);
			mas.session.saveTo(wr);
			mas.session.release();

			// Decode it
			List<String> results = mas.session.getHeaders("Content-Transfer-Encoding");
			if (results != null && results.size() > 0 && results.get(0) != null) {
				decodeFile(wr, results.get(0));
			}
			attachmentList.add(wr);
		}

		File newFile = rebuildMessage(file, result, nestedSeparators);

		// Add the html text to the rebuilt message
		if (html != null && html.length() > 0) {
			processFile(newFile, html, plainText, processRouting, includeRouteFile);
		}

		return newFile;
	}

	public String buildSummary(File file, List<String> filenames, RouteCollector rc) throws IOException, MessagingException {

		List<String> nestedSeparators = new ArrayList<String>();
		// Unwrap the parts of the message
		List<MailSettings> unwrap = parseAttachments(file, nestedSeparators);
		StringBuffer sb = new StringBuffer();
		rc.setState(1);
		for (Iterator<MailSettings> it = unwrap.iterator(); it.hasNext();) {
			MailSettings m = it.next();
			sb.append(m.user).append(StringDecoder.decode("")).append(m.host == null ? StringDecoder.decode("") : m.host);

			if (m.host != null) {
				filenames.add(m.host);
			}

			if (m.session != null) {
				m.session.release();
			}

			if (m.listener != null) {
				rc.setState(2);
				rc.addEntry(m.listener.getFile(), m.host);
			}
		}
		return sb.toString();
	}

	/**
	 * Rebuilds the message file without the parts that were saved as files.
	 */
	private File rebuildMessage(File file, List<MailSettings> mailSettings, List<String> boundaries) throws IOException {
		FileReader fr = new FileReader(file);
		LineNumberReader lnr = new LineNumberReader(fr);

		String line;
		int index = -1;
		boolean bHeaderMissing = true; // True until a line after the first boundary was written
		boolean outSection = true; // "Out" section is ready for writing out
		String CRLF = "\r\n";

		File tmp = File.createTempFile(StringDecoder.decode(""), null);
		FileOutputStream fos = new FileOutputStream(tmp);

		while ((line = lnr.readLine()) != null) {
			if (containsString(boundaries, line)) {
				index++;
				if ((index < mailSettings.size()) && mailSettings.get(index).host != null) {
					outSection = false; // Part was saved separately, skip it
					continue;
				} else {
					outSection = true; // Keep this part in the message
				}
			}

			// If this is "out of" section, dont write out to file
			if (!outSection) {
				continue;
			}

			if (index >= 0) {
				bHeaderMissing = false;
			}

			// Write out the stuff
			fos.write(line.getBytes());
			fos.write(CRLF.getBytes());
		}
		fr.close();

		// Is a header missing? Create it here
		if (bHeaderMissing) {
			fos.write((StringDecoder.decode("") + boundaries.get(0) + CRLF + StringDecoder.decode("") + CRLF + CRLF + CRLF).getBytes());
		}

		// Add end of attachment marking
		fos.write((StringDecoder.decode("") + boundaries.get(0) + "" + CRLF).getBytes());
		fos.close();

		tmp.deleteOnExit();
		return tmp;
	}

	/**
	 * Resolves an attachment name to a file directly inside the given directory.
	 */
	private File fileInDirectory(File dir, String name) throws IOException {
		File target = new File(dir, new File(name).getName());
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		if (!target.getCanonicalPath().startsWith(base)) {
			throw new IOException("Attachment name does not denote a file in " + dir + ": " + name);
		}
		return target;
	}

	private void renameDuplicates(List<MailSettings> list) {
		Set<String> hash = new HashSet<String>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).host != null) {
				if (hash.contains(list.get(i).host)) {
					list.get(i).host = (i + 1) + "" + list.get(i).host;
				}
				hash.add(list.get(i).host);
			}
		}
	}

	private String extractValue(String line) {
		String value = RegexUtils.replaceRange(line, StringDecoder.decode(""), 1, 2);

		if (value == null || value.trim().length() == 0) {
			value = RegexUtils.replaceRange(line, StringDecoder.decode(""), 1, 2);
		}

		value = stripQuotes(value);

		return value;
	}

	/**
	 * Decodes base64 encoded file. The resulting file gets put
	 * in place of the original file.
	 */
	private void base64DecodeInPlace(File file) throws IOException {

		FileReader fr = new FileReader(file);
		LineNumberReader lnr = new LineNumberReader(fr);

		File tmp = File.createTempFile("base64", null);
		FileOutputStream fos = new FileOutputStream(tmp);

		String line;
		while ((line = lnr.readLine()) != null) {
			char ch[] = line.toCharArray();
			byte[] binary = ByteEncoder.decode(ch);
			fos.write(binary);
		}
		fos.close();

		fr.close();

		if (!file.delete()) {
			Logger2.log(40000, this, StringDecoder.decode("") + file.getAbsolutePath());

		}

		if (!tmp.renameTo(file)) {
			Logger2.log(40000, this, StringDecoder.decode("") + tmp.getAbsolutePath() + StringDecoder.decode("")
					+ file.getAbsolutePath());
		}
	}

	/**
	 * Decodes a file and puts the result in place of the original file
	 * @param file
	 * @return true if the file was replaced
	 */
	private boolean decodeFileInPlace(File file) {
		if (!file.exists()) {
			return false;
		}

		try {
			File tmp = File.createTempFile(EMPTY, null);
			InputStream fis = new FileInputStream(file);

			FileUtils2.writeStream(tmp, MimeUtility.decode(fis, StringDecoder.decode("")));
			fis.close();

			if (tmp.exists() && tmp.length() > 0) {
				if (!file.delete()) {
					Logger2.log(40000, this, StringDecoder.decode("") + file + StringDecoder.decode(""));
					return false;
				}
				if (!tmp.renameTo(file)) {
					Logger2.log(40000, this, StringDecoder.decode("") + file + StringDecoder.decode("") + tmp
							+ StringDecoder.decode(""));
				}
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage() + StringDecoder.decode("") + file);
			return false;
		}
	}

	private boolean containsString(List<String> strList, String s) {
		String sect = "";
		for (Iterator<String> it = strList.iterator(); it.hasNext();) {
			String tok = it.next();
			tok = sect + tok;
			if (s.equals(tok)) {
				return true;
			}
		}
		return false;
	}

	public static void main(String args[]) {
		try {
			System.setProperty(StringDecoder.decode(""), StringDecoder.decode(""));
			processDirectory();
		} catch (Exception ae) {
			ae.printStackTrace();
		}
	}

	/**
	 * Gets the name of this attachment
	 * @param p
	 * @param tryMimeType if true the name gets MIME decoded
	 * @return the name, or null if none was found or it could not be parsed
	 */
	private String getAttachmentName(Session2 p, boolean tryMimeType) {
		ContentDisposition cd = null;
		List<String> list = p.getHeaders("Content-Disposition");
		String filename = null;
		try {
			if (list != null && list.size() != 0) {
				cd = new ContentDisposition(list.get(0));
				filename = cd.getParameter("filename");
			}

			if (filename == null) {
				list = p.getHeaders("Content-Type");
				if (list != null && list.size() != 0) {
					ContentType cType = new ContentType(list.get(0));
					filename = cType.getParameter("name");
					if ((filename == null) && cType.match("message/rfc822")) {
						filename = StringDecoder.decode("") + FileUtils2.randomString(8) + StringDecoder.decode("");
					}
				}
			}

			if (filename != null && tryMimeType) {
				return MimeUtility.decodeText(filename);
			}
			return filename;
		} catch (ParseException pe) {
			Logger2.log(40000, this, StringDecoder.decode("") + pe.getMessage());
		} catch (UnsupportedEncodingException uee) {
			Logger2.log(40000, this, StringDecoder.decode("") + uee.getMessage());
		}

		return null;
	}

	/**
	 * Inserts a text into a file at the first position found by the marker search.
	 */
	public boolean insertIntoFile(File file, String text) throws AppException {
		if (!file.exists()) {
			return false; // Dont throw exception
		}

		if (file.length() > 1024 * 1024) {
			return false;
		}

		text = trimMarkers(text);

		try {
			byte[] docBytes = FileUtils2.readBytes(file);
			ByteSearcher bs = new ByteSearcher();
			int nInsertPos = bs.indexOf(docBytes, StringDecoder.decode("").getBytes());

			if (nInsertPos == -1) {
				nInsertPos = bs.indexOf(docBytes, StringDecoder.decode("").getBytes());
			}
			if (nInsertPos == -1) {
				nInsertPos = bs.indexOf(docBytes, StringDecoder.decode("").getBytes());
			}

			if (nInsertPos <= -1) {
				return false;
			}

			byte[] dban = new byte[docBytes.length + text.getBytes().length];
			byte[] docBanner = text.getBytes();
			System.arraycopy(docBytes, 0, dban, 0, nInsertPos + 1);
			System.arraycopy(docBanner, 0, dban, nInsertPos, docBanner.length);
			System.arraycopy(docBytes, nInsertPos, dban, nInsertPos + docBanner.length, docBytes.length - nInsertPos);

			if (!file.delete()) {
				return false;
			}

			if (!FileUtils2.writeBytes(file, dban)) {
				throw new AppException(StringDecoder.decode(""));
			}

			return true;
		} catch (IOException ioe) {
			Logger2.log(30000, this, StringDecoder.decode("") + file.getAbsolutePath() + StringDecoder.decode("")
					+ ioe.getMessage());
			return false;
		}
	}
}
