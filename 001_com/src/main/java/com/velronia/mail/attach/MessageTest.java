/*
 * Drives MimeParser through JUnit tests covering message creation with and without attachments,
 * header decoding, blank checks, folder listing, a server check through ServerSettings, buffer
 * filling, part parsing of stored messages, and building messages and writing them to a file. Most
 * tests call static MimeParser methods, while the folder, check and measure tests use instances
 * built from explicit credentials, from a ServerSettings or from the no-argument constructor.
 * testListMessages and testMain assert nothing and only print what they get.
 */
package com.velronia.mail.attach;

import com.velronia.errors.ConfigException;
import com.velronia.util.FileUtils2;
import com.velronia.mail.filter.MailPartData;
import com.velronia.mail.filter.ServerSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import junit.framework.TestCase;

/**
 * Tests for building, fetching and parsing mail messages.
 */
public class MessageTest extends TestCase {

 
	
	public void testConnect() {
		try {
			String text = FileUtils2.readText(unnamed.L.m(""));
			String server = unnamed.L.m("");
			String user = "";
			String password = "";
			String subject = "";
			String sender = unnamed.L.m("");
			String recipient = unnamed.L.m("");
			boolean debug = true;
			boolean queue = true;
			boolean convert = false;
			String folder = unnamed.L.m("");
			String encoding = unnamed.L.m("");

			List<File> attachments = new ArrayList<File>();
			File file = new File(unnamed.L.m(""), 
					unnamed.L.m(""));
			attachments.add(file);
			
			// The first call attaches one file. The second call, below, passes a different server
			// and null instead of an attachment list, and both must still return a message.
			assertNotNull(MimeParser.createMessage(text, server, user, password, subject,
					sender, recipient, debug, queue, convert, folder, encoding, attachments));
			
			/* Second test */
			server = unnamed.L.m("");
			assertNotNull(MimeParser.createMessage(text, server, user, password, subject,
					sender, recipient, debug, queue, convert, folder, encoding, null));
		} catch (Exception e) {
			// Any exception becomes a test failure carrying its message.
			fail(e.getMessage());
		}
	}
	
	public void testEmptyInput() {
		// Both a non-empty input and the empty string are expected to decode to the empty string.
		assertEquals("", MimeParser.decodeHeader(unnamed.L.m("")));
		assertEquals("", MimeParser.decodeHeader(""));
	}
	
	public void testIsBlank() {
		assertTrue(MimeParser.isBlank(MimeParser.blankString()));
		int r = FileUtils2.randomInt(1000, 10000);
		// A number built as sizeUnit times a random factor from randomInt(1000, 10000), turned
		// into a string, must count as blank.
		assertTrue(MimeParser.isBlank(MimeParser.sizeUnit * r + ""));
		assertFalse(MimeParser.isBlank(unnamed.L.m("")));
		// null is expected to count as not blank.
		assertFalse(MimeParser.isBlank(null));
	}
	
	public void testListMessages() {
		String server = "";
		String user = unnamed.L.m("");
		String password = unnamed.L.m("");
		String sender = unnamed.L.m("");
		boolean debug = false;

		MimeParser stat = new MimeParser(server, user, password, sender, user, unnamed.L.m(""), password, null, unnamed.L.m(""), debug);
		try {
			Message[] messages;
			// The folder is opened twice, the second time through the overload with an extra int
			// argument of 10, before messages are read from the instance.
			stat.openFolder(unnamed.L.m(""), false);
			stat.openFolder(unnamed.L.m(""), 10, false);
			messages = stat.getMessages();
			for (Message message : messages) {
				System.out.println(message.getMessageNumber() + unnamed.L.m("") + message.getSubject() + unnamed.L.m("") + message.getSentDate());
			}

		} catch (Exception e1) {
			// Errors are only printed and nothing is asserted, so this test passes whatever the
			// server returns.
			e1.printStackTrace();
		}

	}
	
	public void testReadFolder() {
		
		// This first ServerSettings is built and dropped; only the one below reaches MimeParser.
		new ServerSettings(unnamed.L.m(""), 993, unnamed.L.m(""), 
				unnamed.L.m(""), 
				unnamed.L.m(""), unnamed.L.m(""), 
						'I', 587, 1, 1);
		ServerSettings config = new ServerSettings(unnamed.L.m(""), 3143, 
				unnamed.L.m(""), 
				unnamed.L.m(""), unnamed.L.m(""), unnamed.L.m(""), 
						'I', 12500, 1, 1);

		MimeParser proc =  new MimeParser(config);
		byte result;
		
		List<String> messages = new ArrayList<String>();
		try {
			// check gets a byte of 3 and fills messages. When the result differs, the collected
			// messages are printed first, so the failing assertion below has context.
			result = proc.check ((byte)3, messages);
			
			if (result != 3) {
				for (String message : messages) {
					System.out.println(new StringBuilder(unnamed.L.m("")).append(message).toString());
				}
			}
			assertEquals(3, result);
		} catch (ConfigException e) {
			// A ConfigException is only printed, which skips the assertion.
			e.printStackTrace();
		}
	}
	
	
	
	
	protected void setUp() throws Exception {
		super.setUp();
	}

	
	public void testParseHeaders () {
		// Each pair decodes a header value with the flag false and compares it with the expected
		// text.
		String hdr = MimeParser.decodeValue(unnamed.L.m(""), false);
		assertEquals(unnamed.L.m(""),hdr);
		
		hdr = MimeParser.decodeValue(unnamed.L.m(""), false);
		assertEquals(unnamed.L.m(""),hdr);
		
		hdr = MimeParser.decodeValue(unnamed.L.m(""), false);
		assertEquals(unnamed.L.m(""),hdr);
		
		hdr = MimeParser.decodeValue(unnamed.L.m(""), false);
		assertEquals(unnamed.L.m(""),hdr);
		
		hdr = MimeParser.decodeValue(unnamed.L.m(""), false);
		assertEquals(unnamed.L.m(""),hdr);
		
		hdr = MimeParser.decodeValue(unnamed.L.m(""), false);
		assertEquals(unnamed.L.m(""),hdr);
		
	}
	
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testBufferLength() {
		String server = unnamed.L.m("");
		int size = 12500;
		String debug = unnamed.L.m("");
		
		StringBuffer b = new StringBuffer();
		assertEquals(1, MimeParser.fillBuffer (server, size, "", 
				debug, 1, b));
		// b is not cleared before the second call, so its length check means neither call appended
		// anything.
		assertEquals(0, b.length());
		
		assertEquals(1, MimeParser.fillBuffer (server, 22500, "", 
				debug, 2, b));
		assertEquals(0, b.length());
		
		debug = unnamed.L.m("");
		// b is cleared so the length check reflects only the third call, which with the new debug
		// value must return 2 and fill the buffer.
		b.setLength(0);
		assertEquals(2, MimeParser.fillBuffer (server, size, "", debug, 1, b));
		assertTrue(b.length() > 0);
	}
	

	public void testParseMessages()  {
		File inputMessages;
		
		MimeMessage m;
		File inputFile = new File (unnamed.L.m(""), unnamed.L.m(""));
		try {
			// loadMessage reads the file into a MimeMessage, and parseParts with both flags true
			// must return one part with index 1290.
			List<MailPartData> parts = MimeParser.parseParts (m = MimeParser.loadMessage(inputFile), true, true);
			assertEquals(1, parts.size());
			assertEquals(1290, parts.get(0).getIndex());
			
			inputMessages = new File (unnamed.L.m(""), unnamed.L.m(""));
			m = MimeParser.loadMessage(inputMessages);
			parts = MimeParser.parseParts (m, true, true);
			assertEquals(1, parts.size());
			assertEquals(18740349, parts.get(0).getIndex());
			
			
			inputMessages = new File (unnamed.L.m(""), unnamed.L.m(""));
			m = MimeParser.loadMessage(inputMessages);
			assertEquals(4, MimeParser.parseParts (m, true, true).size());
			
			inputMessages = new File (unnamed.L.m(""), unnamed.L.m(""));
			m = MimeParser.loadMessage(inputMessages);
			assertEquals(0, MimeParser.parseParts (m, true, true).size());

			inputMessages = new File (unnamed.L.m(""), unnamed.L.m(""));
			m = MimeParser.loadMessage(inputMessages);
			assertEquals(1, MimeParser.parseParts (m, true, true).size());
			
			inputMessages = new File (unnamed.L.m(""), unnamed.L.m(""));
			m = MimeParser.loadMessage(inputMessages);
			assertEquals(0, MimeParser.parseParts (m, true, true).size());

			inputMessages = new File (unnamed.L.m(""), unnamed.L.m(""));
			m = MimeParser.loadMessage(inputMessages);
			// With the first flag false, this message yields two parts. Each part whose decoded
			// name matches one of two names must have the listed byte count; other parts are not
			// checked.
			parts = MimeParser.parseParts (m, false, true);
			assertEquals(2, parts.size());

			for (MailPartData x : parts) {
				if (x.getDecodedName().equalsIgnoreCase(unnamed.L.m(""))) {
					assertEquals(5702513, x.getBytes().length);
				}
				if (x.getDecodedName().equalsIgnoreCase(unnamed.L.m(""))) {
					assertEquals(560196, x.getBytes().length);
				}
			}

			Vector<MailPartData> parts1 = new Vector<MailPartData>();
			// collectParts fills the vector from the same message and must return 5, while
			// parseParts above gave two parts for it.
			assertEquals(5, MimeParser.collectParts (m, parts1, true));
			
			for (MailPartData p : parts1) {
				System.out.println(p.getContentId() + unnamed.L.m("") + p.getContentType());
			}
			
			
		} 
		catch (IOException e) {
			fail (e.getMessage());
		} catch (Exception e) {
			fail (e.getMessage());
		}
	}
	
	public void testSaveAttachments () {
		List<File> files = new ArrayList<File> ();
		files.add(new File (unnamed.L.m(""), unnamed.L.m("")));
		File out = new File (unnamed.L.m(""), unnamed.L.m(""));
		
		MimeParser eng = new MimeParser();
		MimeMessage m = null;
		try {
			m = eng.buildMessage(new File (unnamed.L.m(""), unnamed.L.m(""))
					, files);
			// All three built messages are written to the same out path, and each is checked to
			// exist afterward.
			MimeParser.writeMessage(m, out);
			assertTrue(out.exists());
			m = eng.buildMessage(new File (unnamed.L.m(""), unnamed.L.m(""))
			, files);
			MimeParser.writeMessage(m, out);
			assertTrue(out.exists());
			
			m = eng.buildMessage(new File (unnamed.L.m(""), unnamed.L.m(""))
					, files);
			MimeParser.writeMessage(m, out);
			assertTrue(out.exists());
		} catch (MessagingException e) {
			fail (e.getMessage());
		} catch (IOException e) {
			fail (e.getMessage());
		}
	}
	
	
	public void testMain() {
		
		MimeParser c = new MimeParser();
		// The result of measure is only printed; nothing is asserted.
		int result = c.measure(unnamed.L.m(""), 25);
		System.out.println(result);
		
	}

}
