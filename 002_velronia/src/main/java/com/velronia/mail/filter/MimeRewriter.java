package com.velronia.mail.filter;

import mime.parser.core.MailPartInfo;

import com.velronia.util.FileUtils;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.Base64Files;
import com.velronia.util.FileUtils2;
import com.velronia.util.KmpSearch;
import com.velronia.util.WildcardFileFilter;
import com.velronia.fileops.FileInspector;
import com.velronia.perflog.PerfLog;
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

import mime.parser.core.EncodingDetector;
import mime.parser.core.MimeParseState;
import mime.parser.core.MimeParser;
import unnamed.StringDecoder;

public class MimeRewriter {

	private static Session session = null;
	private static final String PREFIX = "";
	private static final String SUFFIX = "";

	/**
	 * Checks whether the line matches the marker pattern.
	 */
	private boolean hasMarker(String line) {
		return RegexUtils.contains(line, StringDecoder.decode(""));
	}

	/**
	 * Saves the extracted parts of the message into the output directory and
	 * returns a rebuilt copy of the message without them.
	 * 
	 * @param input
	 *            the message file
	 * @param outputDir
	 *            directory for the extracted parts
	 * @param errors
	 *            receives the files of the extracted parts
	 * @param insertContext
	 *            the text to be added, may be null
	 * @return the rebuilt file, or null if the message could not be parsed
	 */
	public File processMessage(File input, File outputDir, List<File> errors, String insertContext, String insertPosition, boolean changeContentType, boolean changeMimeVersion) throws IOException, MessagingException {
		List<String> headers = new ArrayList<String>();
		List<ProcessingContext> parts = collectParts(input, headers);
		if (headers.size() == 0) {
			return null;
		}

		/* Save the content */
		int seq = 0;

		for (ProcessingContext part : parts) {
			if (part.errorText != null) {
				File output = resolveInside(outputDir, part.errorText);
				part.config.saveTo(output);
				part.config.dispose();
				//Decode the saved part with the encoding given in its header
				List<String> values = part.config.getHeaders("");
				if (values != null && values.size() > 0 && values.get(0) != null) {
					String contentType = values.get(0);
					decodeWithCharset(output, contentType);
				}
				errors.add(output);
			} else {
				if (seq != 0 && !part.enabled) {
					File output = new File(outputDir, StringDecoder.decode("") + part.label + StringDecoder.decode(""));
					part.config.saveTo(output);
				}
				part.config.dispose();
			}
		}

		/* Rebuild the message without the extracted parts */
		File output = rebuildWithParts(input, parts, headers);

		if (insertContext != null && insertContext.length() > 0) {
			rewriteFile(output, insertContext, insertPosition, changeContentType, changeMimeVersion);
		}
		return output;
	}

	/**
	 * Detects if this part is to be saved under the given file name.
	 * 
	 * @param errorText
	 *            the file name of the part, may be null
	 * @param part
	 * @return true if the part is to be extracted
	 */
	private boolean isAcceptedPart(String errorText, MailPartInfo part) {
		if (errorText == null) {
			return false;
		}
		
		String name = part.getName();
		
		List<String> values = part.getHeaders("");
		
		if (System.getProperty(StringDecoder.decode(""), "").equals(StringDecoder.decode(""))) {
			values = null;
		}
		
		if (values != null && values.size() > 0 && values.get(0).trim().length() > 0) { 
			if (name.toLowerCase().startsWith(StringDecoder.decode(""))) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Adds the given text to the message stored in the file and rewrites the
	 * file in place.
	 */
	private void rewriteFile(File source, String insertText, String insertPosition, boolean changeContentType, boolean changeMimeVersion) throws IOException, MessagingException {
		if (System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equals(StringDecoder.decode("")) == true) {
			try {
				if (rewriteMessageFile(source, insertText, insertPosition, changeMimeVersion)) {
					return; //Successfully written the context
				}
				//Otherwise fall back to adding the text as a separate part
			} catch (ErrorCodeException ex) {
				PerfLog.logAt(40000, this, ex.getMessage(), ex);
				throw new IOException(ex.getMessage());
			}
		}

		File mime = source;
		InputStream in = new FileInputStream(mime);

		MimeMessage messageold = parseMessage(in);
		MimeMessage messageNew = new MimeMessage(getSession());

		/* Copy the MAIN */
		MimeBodyPart part1 = new MimeBodyPart();
		part1.setContent(messageold.getContent(), messageold.getContentType());
		
		/* Second part carrying the inserted text */
		MimeBodyPart part2 = new MimeBodyPart();
		File file = null;
		if (changeContentType) {
			/* Add the text as a file attachment */
			String preString = System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
			file = File.createTempFile(preString, StringDecoder.decode(""));
			FileUtils2.writeText(file, insertText);
			part2.attachFile(file);
			
			if (System.getProperty(StringDecoder.decode(""), "").equals(StringDecoder.decode(""))) {
				part2.setDisposition("");
			}
			part2.setHeader("", StringDecoder.decode("") + file.getName());
		} else {
			part2.setContent(insertText, "");
			part2.setHeader("", System.getProperty(StringDecoder.decode(""), ""));
		}

		Multipart multipart = new MimeMultipart();
		multipart.addBodyPart(part1);
		multipart.addBodyPart(part2);
		Enumeration<?> e = messageold.getAllHeaderLines();

		while (e.hasMoreElements()) {
			String header = (String) e.nextElement();
			messageNew.addHeaderLine(header);
		}

		messageNew.setContent(multipart);
		messageNew.saveChanges();

		/* Write it out */
		mime = new File(source + StringDecoder.decode(""));

		OutputStream out1 = new FileOutputStream(mime);
		messageNew.writeTo(out1);
		out1.close();
		in.close();
		source.delete();
		if (file != null) {
			file.delete();
		}
		mime.renameTo(source);
	}

	/**
	 * Parses a message.
	 * 
	 * @param in
	 * @return the message, or null if it could not be parsed
	 */
	MimeMessage parseMessage(InputStream in) {
		MimeMessage messageold = null;
		try {
			messageold = new MimeMessage(getSession(), in);
		} catch (MessagingException ex) {
			PerfLog.logAt(40000, this, ex.getMessage(), ex);
		}
		return messageold;
	}

	/**
	 * Applies the transformer to the text parts of a nested multipart.
	 * 
	 * @return true if any part was changed
	 */
	private boolean rewriteNestedParts(Object caller, String contentType, TextTransformer transformer) {
		try {
			Multipart multipart = (Multipart) caller;

			int dirty = 0;
			for (int g = 0; g < multipart.getCount(); g++) {
				/* Deal with nested parts */
				BodyPart part = multipart.getBodyPart(g);
				Object content = part.getContent();
				contentType = part.getContentType().toLowerCase();

				//Decode this
				if (contentType.toLowerCase().indexOf("") >= 0) {
					String original = content.toString();

					String mod = transformer.decode(original); 
					if (!original.equals(mod)) { /* Dirty Check */
						part.setContent(mod, contentType);
						dirty = 1;
					}
				}

				//Encode this
				else if (contentType.toLowerCase().indexOf("") >= 0) {
					String original = content.toString();

					String mod = transformer.encode(original); 
					if (!original.equals(mod)) { /* Dirty Check */
						part.setContent(mod, contentType);
						dirty = 2;
					}
				}

				/* Go deeper */
				else if (contentType.toLowerCase().indexOf(StringDecoder.decode("")) >= 0) {
					return rewriteNestedParts(content, contentType, transformer);
				}

			}

			if (dirty > 0) {
				return true;
			}
			return false;

		} catch (MessagingException ex) {
			PerfLog.logAt(40000, "", ex.getMessage(), ex);
		} catch (IOException ex) {
			PerfLog.logAt(40000, "", ex.getMessage(), ex);
		} catch (Exception ex) {
			PerfLog.logAt(40000, "", ex.getMessage(), ex);
		}
		return false;
	}

	/**
	 * Applies the transformer to the text content of this mime message.
	 * 
	 * @return true if the message was changed
	 */
	public boolean rewriteContent(MimeMessage messageold, TextTransformer transformer) {
		try {
			Object caller = messageold.getContent();
			String contentType = messageold.getContentType();

			if (caller instanceof Multipart) {
				Multipart multipart = (Multipart) caller;

				boolean dirty = false;
				for (int g = 0; g < multipart.getCount(); g++) {
					/* Deal with nested parts */
					BodyPart part = multipart.getBodyPart(g);
					Object content = part.getContent();
					contentType = part.getContentType().toLowerCase();

					if (contentType.indexOf(StringDecoder.decode("")) >= 0 || contentType.indexOf(StringDecoder.decode("")) >= 0) {
						if (rewriteNestedParts(content, contentType, transformer)) {
							messageold.saveChanges();
							return true;
						}
					}

					//Decode this
					else if (contentType.indexOf("") >= 0) {
						String original = content.toString();

						String mod = transformer.decode(original); 
						if (!mod.equals(content)) { /* Dirty Check */
							part.setContent(mod, contentType);
							dirty = true;
						}
					}

					else if (contentType.indexOf("") >= 0) {
						String original = content.toString();

						String mod = transformer.encode(original); 
						if (!mod.equals(content)) { /* Dirty Check */
							part.setContent(mod, contentType);
							dirty = true;
						}
					}


					/* Keep going */
				}

				/* Save the content only if it is dirty */
				if (dirty) {
					messageold.saveChanges();
					return true;
				}
			}

			else {
				if (contentType.toLowerCase().indexOf("") >= 0) {
					String original = caller.toString();

					String mod = transformer.decode(original); 
					if (mod.equals(caller)) { /* Dirty Check */
						return false;
					}
					messageold.setContent(mod, contentType);
					messageold.saveChanges();
					return true;
				} else if (contentType.toLowerCase().indexOf("") >= 0) {
					String original = caller.toString();

					String mod = transformer.decode(original); 
					if (mod.equals(caller)) { /* Dirty Check */
						return false;
					}
					messageold.setContent(mod, contentType);
					messageold.saveChanges();
					return true;
				}
			}

		} catch (MessagingException ex) {
			PerfLog.logAt(30000, "", ex.getMessage(), ex);
		} catch (IOException ex) {
			PerfLog.logAt(40000, "", ex.getMessage(), ex);
		} catch (Exception ex) {
			PerfLog.logAt(40000, "", ex.getMessage(), ex);
		}
		return false;
	}

	/**
	 * Returns the file name of the part, or null if it cannot be determined.
	 * 
	 * @param part
	 * @param decodeRequired
	 *            whether the name is to be decoded
	 */
	private String getPartFileName(MailPartInfo part, boolean decodeRequired) {
		String filename = null;
		List<String>values = part.getHeaders("");
		try {
			if (values != null && values.size() != 0) {
				ContentDisposition disposition = new ContentDisposition((String) values.get(0));
				filename = disposition.getParameter("");
			} 

			if (filename == null) {
				values = part.getHeaders("");
				if (values != null && values.size() != 0) {
					ContentType contentType = new ContentType((String) values.get(0));
					filename = contentType.getParameter("");
					if (filename == null) {
						if (contentType.match("")) {
							filename = StringDecoder.decode("") + FileUtils2.randomToken(8) + StringDecoder.decode(""); 
						}
					}
				} 
			}

			if (filename != null && decodeRequired) {
				return MimeUtility.decodeText(filename);
			} else {
				return filename;
			}
		} catch (ParseException ex) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + ex.getMessage());
		} catch (UnsupportedEncodingException ex) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + ex.getMessage());
		}
		return null;
	}

	/**
	 * Inserts the given text at the first marker found in the file.
	 *
	 * @return true if the text was inserted
	 * @throws ErrorCodeException
	 *             if the file could not be written back
	 */
	boolean insertAfterMarker(File file, String keepContext) throws ErrorCodeException {

		if (!file.exists()) {
			return false;
		}

		//Not too large as we are processing in memory 
		if (file.length() > 1048576) {
			return false;
		}

		/* Strip the PREFIX AND SUFFIX */
		keepContext = stripDelimiters(keepContext);

		try {
			byte[] fileBytes = null;
			fileBytes = FileUtils2.readBytes(file);

			KmpSearch ss = new KmpSearch();
			int pos = ss.indexOf(fileBytes, StringDecoder.decode("").getBytes());

			if (pos == -1) {
				pos = ss.indexOf(fileBytes, StringDecoder.decode("").getBytes());
			}

			if (pos == -1) {
				pos = ss.indexOf(fileBytes, StringDecoder.decode("").getBytes());
			}

			//If no marker found then skip
			if (pos > -1) {
				byte[] replaceBytes = null;
				byte[] toreplaceBytes = keepContext.getBytes();

				replaceBytes = new byte[fileBytes.length + toreplaceBytes.length];

				System.arraycopy(fileBytes, 0, replaceBytes, 0, pos+1);
				System.arraycopy(toreplaceBytes, 0, replaceBytes, pos, toreplaceBytes.length);				
				System.arraycopy(fileBytes, pos, replaceBytes, pos+toreplaceBytes.length, fileBytes.length - pos);

				/* Rewrite the file */
				if (!file.delete()) {
					return false;
				}

				if (!FileUtils2.writeBytes(file, replaceBytes)) {
					throw new ErrorCodeException(StringDecoder.decode(""));
				}
			} else {
				return false; /* Couldn't find anything */
			}

		} catch (IOException ex) {
			PerfLog.logAt(30000, this, StringDecoder.decode("") + file.getAbsolutePath() + StringDecoder.decode("") + ex.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Collects the parts of the given file.
	 * 
	 * @param file
	 * @param charSets
	 *            receives the values the parts were parsed with
	 * @return the parts found, empty if the file could not be parsed
	 */
	public List<ProcessingContext> collectParts(File file, List<String> charSets) throws IOException, MessagingException {

		List<ProcessingContext> parts = new ArrayList<ProcessingContext>();

		//Files with an embedded marker are handled as text
		EncodingDetector encodingDetector = new EncodingDetector();
		String encoding = encodingDetector.detect(file); 
		if (encodingDetector.isDetected() && parseTextFile(file, parts)) {
			return parts;
		}

		/* Parse the encoding */
		if (encoding == null || encoding.length() == 0) {
			return parts; //Unable to proceed with this
		}
		charSets.add(encoding); //The main

		/* Get the nested parts */
		InputStream in = new FileInputStream(file);
		MimeParseState parseState = new MimeParseState();
		MimeParser parser = new MimeParser(in, encoding, parseState);

		List<MailPartInfo> mimeparts = parser.parse();
		int i = 0;

		for (int g = 0; g < mimeparts.size(); g++) {

			ProcessingContext part = new ProcessingContext();
			part.config = mimeparts.get(g);
			part.label = "" + (i + 1);

			/* Pick up the file name */
			String filename = getPartFileName(mimeparts.get(g), true);

			if (isAcceptedPart(filename, mimeparts.get(g))) {
				part.errorText = filename; 
			} else {
				part.errorText = null;
			}
			parts.add(part);

			/* Check if this part has nested parts */
			String contentType = mimeparts.get(g).getName();
			part.enabled = parseNestedFile(file, charSets, parseState, contentType, parts,part.label);

			//Next sequence
			i++;
		}

		//Make file names unique
		renumberDuplicates(parts);
		in.close();
		return parts;
	}

	/**
	 * Inserts text into the given content at the position of the configured
	 * tag.
	 * 
	 * @param insertPosition
	 *            true to insert before the tag, false to insert after it
	 * @param mailNotes
	 *            the content, may be null
	 * @param insertText
	 * @return the changed content
	 */
	private String insertText(boolean insertPosition, String mailNotes, String insertText) {

		int position = -1;
		if (mailNotes == null) {
			return insertText;
		}

		/* Insert before the tag, or append when it is not found */
		if (insertPosition) {
			String content = mailNotes;
			String TAG_BODY = System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).toLowerCase();
			if ((position = content.toLowerCase().indexOf(TAG_BODY)) >= 0) {
				String part1 = content.substring(0, position);
				String part2 = content.substring(position, content.length());
				mailNotes = part1 + insertText + part2;
			} else {
				mailNotes = mailNotes + insertText;
			}
		}

		/* Insert after the tag, or prepend when it is not found */
		else{
			String TAG_BODY = System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).toLowerCase();
			String content = mailNotes;

			if ((position = content.toLowerCase().indexOf(TAG_BODY)) >= 0) {
				/* Insert after the end of the tag */
				position = content.toLowerCase().indexOf('>', position);
				String part1 = content.substring(0, position + 1);
				String part2 = content.substring(position + 1, content.length());
				mailNotes = part1 + insertText + part2;
			} else {
				mailNotes = insertText + mailNotes;
			}
		}

		return mailNotes;
	}

	/**
	 * Lists the parts of the given file and registers the extracted
	 * attachments with the collector.
	 * 
	 * @param file
	 * @param charSets
	 *            receives the file names of the extracted parts
	 * @param collector
	 * @return the labels and file names of the parts
	 */
	public String extractText(File file, List<String> charSets, SourceCollector collector) throws IOException, MessagingException {

		List<ProcessingContext> parts = collectParts(file, new ArrayList<String>());

		StringBuffer tobeInserted = new StringBuffer();
		collector.setMode(1);

		for (Iterator<ProcessingContext> itr = parts.iterator(); itr.hasNext();) {
			ProcessingContext part = itr.next();
			tobeInserted.append(part.label).append(StringDecoder.decode("")).append(part.errorText == null ? StringDecoder.decode("") : part.errorText);
			if (part.errorText != null) {
				charSets.add(part.errorText);
			}

			if (part.config != null) {
				part.config.dispose();
			}

			/* Build a collection */
			if (part.attachment != null) {
				collector.setMode(2);
				collector.addSource(part.attachment.getFile(), part.errorText);
			}
		}
		
		return tobeInserted.toString();
	}

	/**
	 * Reads the embedded part into a temporary file and adds it to the parts.
	 * 
	 * @param parts
	 * @param reader
	 * @param line
	 *            the line holding the marker
	 * @return true if the part was read and decoded
	 */
	private boolean readEmbeddedPart(List<ProcessingContext> parts, LineNumberReader reader, String line)
	throws IOException,
	FileNotFoundException {

		/* Create our own .mime file */
		boolean endFound = false;
		String fileName = line.substring(StringDecoder.decode("").length());

		File file = File.createTempFile("", null);
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		out.write((line + "\r\n").getBytes());
		while ((line = reader.readLine()) != null) {
			out.write((line + "\r\n").getBytes());
			if (line.trim().equals(StringDecoder.decode(""))) {
				/* Read until the end */
				endFound = true;
				out.write("\r\n".getBytes());
				break;
			}
		}
		out.close();
		if (!endFound) {
			file.delete();
		} else {
			/* Decode the extracted part */
			if (decodeWithCharset(file, StringDecoder.decode(""))) {
				AttachmentFile attachment = new AttachmentFile();
				attachment.setFile(file);
				attachment.setPath(fileName);

				ProcessingContext part = new ProcessingContext();
				part.errorText = fileName;
				part.attachment = attachment;
				parts.add(part);
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Checks for the availability of the token in the list
	 * 
	 * @param values
	 * @param key
	 * @return true if the key is in the list
	 */
	private boolean containsString(List<String> values, String key) {
		for (Iterator<String> itr = values.iterator(); itr.hasNext();) {
			String str = itr.next();
			if (key.equals("" + str)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the rewriter over the files of a directory.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			System.setProperty(StringDecoder.decode(""), StringDecoder.decode(""));

			processDirectory();

		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}

	/**
	 * Insert the given text into this mail message
	 * 
	 * @return true if the message was changed
	 */
	public boolean insertIntoParts(MimeMessage messageold, String insertText, String insertPosition, boolean changeContentType) {
		try {

			Object caller = messageold.getContent();
			String contentType = messageold.getContentType();

			if (caller instanceof Multipart) {
				Multipart multipart = (Multipart) caller;

				boolean dirty = false;
				for (int g = 0; g < multipart.getCount(); g++) {
					/* Deal with nested parts */
					BodyPart part = multipart.getBodyPart(g);
					Object content = part.getContent();
					contentType = part.getContentType().toLowerCase();

					/* Nested part */
					if (contentType.indexOf(StringDecoder.decode("")) >= 0) {
						if (insertIntoNested(content, contentType, insertText, insertPosition, changeContentType)) {
							messageold.saveChanges();
							return true;
						}
					}

					else if (contentType.indexOf("") >= 0) {
						String mod = insertText(changeContentType, content.toString(), insertText);
						part.setContent(mod, contentType);
						dirty = true;
					} 

					else if (contentType.indexOf("") >= 0) {
						String mod = null;
						if (changeContentType) {
							mod = content.toString() + StringDecoder.decode("") + insertPosition;
						} else {
							mod = insertPosition + StringDecoder.decode("") + content.toString();
						}
						part.setContent(mod, contentType);
						dirty = true;
					}

					/* Keep going */
				}

				/* Save the content only if it is dirty */
				if (dirty) {
					messageold.saveChanges();
					return true;
				}
			}

			else {
				if (contentType.toLowerCase().indexOf("") >= 0) {
					String mod = insertText(changeContentType, caller.toString(), insertText);
					messageold.setContent(mod, contentType);
					messageold.saveChanges();
					return true;
				} else if (contentType.toLowerCase().indexOf("") >= 0) {
					String mod = null;
					if (changeContentType) {
						mod = caller.toString() + StringDecoder.decode("") + insertPosition;
					} else {
						mod = insertPosition + StringDecoder.decode("") + caller.toString();
					}
					messageold.setContent(mod, contentType);
					messageold.saveChanges();
					return true;
				}
			}

		} catch (MessagingException ex) {
			PerfLog.logAt(40000, "", ex.getMessage(), ex);
		} catch (IOException ex) {
			PerfLog.logAt(40000, "", ex.getMessage(), ex);
		} catch (Exception ex) {
			PerfLog.logAt(40000, "", ex.getMessage(), ex);
		}
		return false;
	}

	/**
	 * Tries to parse the input file as TEXT file.
	 *
	 * @param input
	 * @param parts
	 * @return true if an embedded part was read
	 */
	private boolean parseTextFile(File input, List<ProcessingContext> parts) {

		try {
			FileReader reader = new FileReader(input);
			LineNumberReader in = new LineNumberReader(reader);

			String line = null;
			while ((line = in.readLine()) != null) {
				if (hasMarker(line)) {
					/* Extract embedded part */
					boolean parsed = readEmbeddedPart(parts, in, line);
					in.close();
					return parsed; 
				}
			}
			in.close();

		} catch (IOException ex) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + ex.getMessage());
			return false;
		}
		return false;
	}

	/**
	 * Inserts the text into the parts of the message in the file and writes
	 * the message back to the file.
	 *
	 * @return true if the file was rewritten
	 */
	private boolean rewriteMessageFile(File input, String insertText, String insertPosition, boolean changeContentType) throws ErrorCodeException, FileNotFoundException  {

		InputStream in = new FileInputStream(input);

		MimeMessage message = parseMessage(in);

		/* Insert into parts if any */
		boolean inserted = insertIntoParts(message, insertText, insertPosition, changeContentType);
		try {
			in.close();
		} catch (IOException ex) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + input + StringDecoder.decode("") + ex.getMessage());
		}

		if (!inserted) {
			return false;
		}

		/* Write it out */
		try {
			File temp = File.createTempFile(StringDecoder.decode(""), null);
			EmailValidator.writeMessage(message, temp);
			if (input.exists()) {
				input.delete();
			}

			return temp.renameTo(input);
		} catch (IOException ex) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + ex.getMessage());
		} catch (MessagingException ex) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + ex.getMessage());
		}
		return false;
	}

	/**
	 * Returns the file of the given name inside the base directory.
	 *
	 * @throws IOException
	 *             if the name points outside the base directory
	 */
	private File resolveInside(File baseDir, String name) throws IOException {
		File target = new File(baseDir, name);
		String base = baseDir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		if (!target.getCanonicalPath().startsWith(base)) {
			throw new IOException("Invalid file name: " + name);
		}
		return target;
	}

	private Session getSession() {
		if (session == null) {
			session = Session.getInstance(new Properties());
		}
		return session;
	}

	/**
	 * Copies the content from the given file until the marker line appears
	 * and appends the given text. Returns the temp file.
	 *
	 * @param input
	 * @param insertText
	 * @return the temp file
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private File copyUntilMarker(File input, String insertText) 
	throws FileNotFoundException, IOException {
		/* Copy until the marker */
		FileReader reader = new FileReader(input);
		LineNumberReader in = new LineNumberReader(reader);
		String line;

		File temp = File.createTempFile("", null);
		PrintWriter out = new PrintWriter(temp);

		boolean copyingLine = true;
		while ((line = in.readLine()) != null) {
			if (hasMarker(line)) {
				break;
			}

			/* An extra line before the first empty line */
			if (line.trim().length() == 0 && copyingLine) {
				copyingLine = false;
				out.println(StringDecoder.decode(""));
			}
			out.println(line);
		}
		out.println(insertText);
		in.close();
		out.close();
		return temp;
	}

	/**
	 * Extracts a value from the text with one of two patterns and strips
	 * surrounding quotes.
	 * 
	 * @param text
	 * @return the value, may be null
	 */
	private String extractValue(String text) {
		String result = RegexUtils.replaceRange(text, StringDecoder.decode(""), 1, 2);
		if (result == null || result.trim().length() == 0) {
			result = RegexUtils.replaceRange(text, StringDecoder.decode(""), 1, 2);
		}
		return stripQuotes(result);
	}

	/**
	 * Detects multiple entries of the same name and renames them appropriately
	 * 
	 * @param parts
	 */
	private void renumberDuplicates(List<ProcessingContext> parts) {
		Set<String> errors = new HashSet<String>();
		for (int g = 0; g < parts.size(); g++) {
			if (parts.get(g).errorText != null) {
				if (errors.contains(parts.get(g).errorText)) {
					parts.get(g).errorText = (g + 1) + "" + parts.get(g).errorText;
				}
				errors.add(parts.get(g).errorText);
			}
		}
	}


	/**
	 * Processes all the files in the input directory and writes the results
	 * to the output directory.
	 *
	 * @throws IOException
	 * @throws ErrorCodeException
	 * @throws MessagingException 
	 */
	private static void processDirectory() throws IOException, ErrorCodeException, MessagingException {

		MimeRewriter rewriter = new MimeRewriter();

		File inputDir = new File(StringDecoder.decode(""));
		File outputDir = new File(StringDecoder.decode(""));
		
		FileUtils.deleteTree(outputDir);
		outputDir.mkdirs();
		WildcardFileFilter filter = new WildcardFileFilter();
		filter.addInclude(StringDecoder.decode(""));

		File files[] = inputDir.listFiles(filter);

		boolean insertContentType = false;
		String insertPosition = StringDecoder.decode("");

		for (int i = 0; i < files.length; i++) {

			List<File> errors = new ArrayList<File>();		
			List<String> charSets = new ArrayList<String>();
			SourceCollector collector = new SourceCollector();

			rewriter.extractText(files[i], charSets, collector);
			if (charSets.size() == 0) {
				System.out.println(files[i].getName() + StringDecoder.decode(""));
			} else {
				File result = null;
				if (collector.getMode() == 1) {
					result = rewriter.processMessage(files[i], outputDir, errors, insertPosition, insertPosition, insertContentType, true);
				} else {
					result = rewriter.processSource(files[i], outputDir, errors, insertPosition, true, collector);
				}

				if (result == null) {
					System.out.println(files[i].getName() + StringDecoder.decode("") );
				} else {
					File error = new File(outputDir, files[i].getName());
					if (error.exists()) {
						error.delete();
					}
					result.renameTo(error);
				}
			}
		}
		FileUtils2.cleanTempDirectory(StringDecoder.decode(""));
	}

	/**
	 * Copies the text of the input up to the marker and extracts the sources
	 * of the collector into the target directory.
	 * 
	 * @param input
	 * @param outputDir
	 * @param errors
	 * @param insertText
	 * @param insertContentType
	 * @param collector
	 * @return the copied text file, or null on failure
	 */
	public File processSource(File input, File outputDir, List<File> errors, String insertText, boolean insertContentType, SourceCollector collector) {
		
		try {

			File newTemp1 = copyUntilMarker(input, insertText);

			/* Save the attachments */
			@SuppressWarnings("unchecked")
			List<TempFile> files = (List<TempFile>) collector.getSources();
			for (int i = 0; i < files.size(); i++) {
				File target = resolveInside(outputDir, files.get(i).getName());
				if (!FileInspector.selectImplementation().copyFile(files.get(i).getFile(), target)) {
					PerfLog.logAt(40000, this, StringDecoder.decode("") + files.get(i).getFile() + StringDecoder.decode("")+ target);
					return null;
				}
			}

			return newTemp1;
		} catch (IOException ex) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + ex.getMessage());
		} 

		return null;
	}

	/**
	 * Checks if this message has nested parts and adds them to the parts.
	 * @param file
	 * @param charSets
	 * @param parseState
	 * @param contentType
	 * @param parts
	 * @param label
	 * @return true if nested parts were parsed
	 * @throws IOException
	 */
	private boolean parseNestedFile(File file, List<String> charSets, MimeParseState parseState, String contentType, List<ProcessingContext> parts, String label) throws IOException {

		String encoding = extractValue(contentType);

		if (encoding == null || encoding.length() <= 0) {
			return false;
		}
		charSets.add(encoding);

		/* Get the nested parts */
		InputStream in = new FileInputStream(file);
		MimeParser parser = new MimeParser(in, encoding, parseState);
		List<MailPartInfo> messageparts = parser.parse();

		int g = 0;
		for (g = 0; g < messageparts.size(); g++) {
			ProcessingContext part = new ProcessingContext();
			part.config = messageparts.get(g);
			part.label = label + StringDecoder.decode("") + (g + 1);

			/* Pick up the file name */
			String filename = getPartFileName(messageparts.get(g), true);

			/* Process this */
			if (isAcceptedPart(filename, messageparts.get(g))) {
				part.errorText = filename;
				parts.add(part);
			} else {
				part.errorText = null;
				parts.add(part);
			} 
			
			contentType = messageparts.get(g).getName();
			part.enabled = parseNestedFile(file, charSets, parseState, contentType, parts, part.label);

		}
		in.close();
		return true;
	}

	/**
	 * Decodes the base64 file in place.
	 *
	 * @param mime
	 * @throws IOException
	 */
	private void decodeInPlace(File mime) throws IOException {
		FileReader in = new FileReader(mime);
		LineNumberReader reader = new LineNumberReader(in);

		File tempFile = File.createTempFile("", null);
		OutputStream out = new FileOutputStream(tempFile);

		String tempLine;
		while ((tempLine = reader.readLine()) != null) {
			byte[] array = Base64Files.decode(tempLine.toCharArray());
			out.write(array);
		}

		out.close();
		in.close();
		if (!mime.delete()) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + mime.getAbsolutePath());
		}

		if (!tempFile.renameTo(mime)) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + tempFile.getAbsolutePath() + StringDecoder.decode("") + mime.getAbsolutePath());
		}
	}

	/**
	 * Returns a copy of the input file without the lines of the extracted
	 * parts, closed with a final boundary line.
	 *
	 * @param input
	 * @throws IOException
	 */
	private File rebuildWithParts(File input, List<ProcessingContext> parts, List<String> charSets) throws IOException { 

		FileReader in = new FileReader(input);
		LineNumberReader reader = new LineNumberReader(in);

		File tempFile = File.createTempFile(StringDecoder.decode(""), null);
		OutputStream out = new FileOutputStream(tempFile);

		boolean copyingLine = true;
		int g = -1;
		String tempLine;
		String lineBreak = "\r\n";
		boolean noPartWritten = true;

		while ((tempLine = reader.readLine()) != null) {

			/* A boundary line starts the next part */
			if (containsString(charSets, tempLine)) {
				g++;
				if (g < parts.size() && parts.get(g).errorText != null) {
					copyingLine = false;
					continue;
				} else {
					copyingLine = true;
				}
			}

			if (copyingLine) {
				if (g >= 0) {
					noPartWritten = false;
				}
				out.write(tempLine.getBytes());
				out.write(lineBreak.getBytes()); 
			} 
		}

		/* Nothing was copied after the first boundary */ 
		if (noPartWritten) {
			String s = StringDecoder.decode("") + charSets.get(0) + lineBreak +
			StringDecoder.decode("") + lineBreak +
			lineBreak + lineBreak;
			out.write(s.getBytes());
		}		
		String mixed = StringDecoder.decode("") + charSets.get(0) + "" + lineBreak;
		out.write(mixed.getBytes());

		in.close();
		out.close();

		tempFile.deleteOnExit();
		return tempFile;
	}

	/**
	 * Decodes the transfer encoding used in the given input file and overwrites
	 * the contents of this file.
	 *
	 * @param inputFile
	 * @return true if the file was replaced
	 */
	private boolean decodeTransferEncoding(File inputFile) {
		if (!inputFile.exists()) {
			return false;
		}
		try{

			File output = File.createTempFile("", null);
			InputStream fileStream  = new FileInputStream(inputFile);

			InputStream in = MimeUtility.decode(fileStream, StringDecoder.decode(""));
			FileUtils2.writeStream(output, in);
			fileStream.close();

			if (output.exists() && output.length() > 0) {
				if (!inputFile.delete()) {
					PerfLog.logAt(40000, this, StringDecoder.decode("") + inputFile + StringDecoder.decode(""));
					return false;
				}
				if (!output.renameTo(inputFile)) {
					PerfLog.logAt(40000, this, StringDecoder.decode("") + inputFile + StringDecoder.decode("") + output + StringDecoder.decode(""));
				}

			} else {
				return false;
			}
			
			return true;
			
		} catch (Exception ex) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + ex.getMessage() + StringDecoder.decode("") + inputFile);
		}
		return false;
	}
	
	/**
	 * Decodes the given transfer encoding of the input file and overwrites
	 * the contents of this file.
	 *
	 * @param inputFile
	 * @param encoding
	 * @return true if the file was decoded
	 * @throws IOException
	 */
	private boolean decodeWithCharset(File inputFile, String encoding) throws IOException { 
		if (!inputFile.exists()) {
			return false;
		}
		
		File output = File.createTempFile("", null);
		OutputStream out = new BufferedOutputStream(new FileOutputStream(output)) ;
		BufferedInputStream fileStream = new BufferedInputStream(new FileInputStream(inputFile)); 
		try {
			InputStream in = MimeUtility.decode(fileStream, encoding);
			byte[] buf = new byte[4096];
			int len = in.read(buf);
			while (len != -1) {
				out.write(buf, 0, len);
				len = in.read(buf);
			}
			in.close();
			out.close();
			
		} catch (MessagingException ex) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + inputFile.getAbsolutePath() + StringDecoder.decode("") + ex.getMessage());
			out.close();
			return false;
		}
		
		if (!inputFile.delete()) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") +inputFile.getAbsolutePath());
		}

		if (!output.renameTo(inputFile)) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + output.getAbsolutePath() + StringDecoder.decode("") + inputFile.getAbsolutePath());
		}

		return true;
	}
	
	/**
	 * Removes one pair of surrounding double quotes, then one pair of
	 * surrounding single quotes. Texts shorter than three characters are
	 * returned unchanged.
	 * 
	 * @param text
	 * @return the text without the quotes
	 */
	private String stripQuotes(String text) {
		if (text == null || text.length() < 3) {
			return text;
		}

		if (text.charAt(0) == '"' && text.charAt(text.length() - 1) == '"') {
			text = text.substring(1, text.length() - 1);
		}

		if (text.charAt(0) == '\'' && text.charAt(text.length() - 1) == '\'') {
			text = text.substring(1, text.length() - 1);
		}

		return text;
	}

	/**
	 * Strips the leading and trailing delimiters from the input text
	 * 
	 * @param text
	 * @return the trimmed text without the delimiters
	 */
	private String stripDelimiters(String text) {
		if (text == null) {
			return null;
		}
		final String PREFIX_TAG = StringDecoder.decode("");
		final String SUFFIX_TAG = StringDecoder.decode("");

		text = text.trim();
		int prefixPosition = text.indexOf(PREFIX_TAG);
		int suffixPosition = text.indexOf(SUFFIX_TAG);
		if (prefixPosition >= 0 && suffixPosition >= 0 && suffixPosition > prefixPosition) {
			return text.substring(PREFIX_TAG.length(), text.length() - SUFFIX_TAG.length());
		}
		return text;
	}

	/**
	 * Decodes the contents of the input File to the given output file.
	 *
	 * @param input
	 * @param output
	 */
	private static void decodeFileTo(File input, File output) {
		try {
			FileUtils2.writeStream(output, MimeUtility.decode(new FileInputStream(input), StringDecoder.decode("")));
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (MessagingException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Inserts the text into the parts of a nested multipart, descending into
	 * the first nested multipart found.
	 *
	 * @return true if any part was changed
	 */
	private boolean insertIntoNested(Object caller, String contentType, String customString, String insertPosition, boolean prepend) {
		try {

			Multipart multipart = (Multipart) caller;

			int dirty = 0;
			for (int g = 0; g < multipart.getCount(); g++) {
				/* Deal with nested parts */
				BodyPart part = multipart.getBodyPart(g);
				Object content = part.getContent();
				contentType = part.getContentType().toLowerCase();

				if (contentType.toLowerCase().indexOf("") >= 0) {
					String mod = insertText(prepend, content.toString(), customString);
					part.setContent(mod, contentType);
					dirty = 1;
				}
				else if (contentType.toLowerCase().indexOf("") >= 0) {
					String mod = content.toString() + StringDecoder.decode("") + insertPosition;
					part.setContent(mod, contentType);
					dirty = 2;
				}

				/* Nested part */
				else if (contentType.toLowerCase().indexOf(StringDecoder.decode("")) >= 0) {
					return insertIntoNested(content, contentType, customString, insertPosition, prepend);
				}
			}

			if (dirty > 0) {
				return true;
			}

		} catch (MessagingException ex) {
			PerfLog.logAt(40000, "", ex.getMessage(), ex);
		} catch (IOException ex) {
			PerfLog.logAt(40000, "", ex.getMessage(), ex);
		} catch (Exception ex) {
			PerfLog.logAt(40000, "", ex.getMessage(), ex);
		}
		return false;
	}
}
