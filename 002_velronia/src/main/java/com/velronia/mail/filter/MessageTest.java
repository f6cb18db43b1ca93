/*
 * Exercises EmailValidator end to end: building and saving messages from part files, address
 * validation, server connection checks, decoding of encoded text, folder fetching, part extraction
 * counts, text cleaning, sending and header validation. Most cases depend on decoded paths, hosts
 * and credentials and on files or servers being present. Tests that catch Exception and only print
 * it pass even when the operation fails, while those that call fail turn a checked exception into
 * a test failure.
 */
package com.velronia.mail.filter;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import junit.framework.TestCase;

import unnamed.StringDecoder;

/**
 * Test cases for <code>EmailValidator</code> class.
 */
public class MessageTest extends TestCase 
{
	/**
	 * Take a set of message parts and copy them to a specific location. 
	 */
	public void testCopyMessages()
	{
		// The same one-element part list is reused for all three builds; only the base file
		// differs between the calls.
		List<File> l = new ArrayList<File>();
		l.add( new File( StringDecoder.decode(""), StringDecoder.decode(""))) ;
		File targetFile = new File(StringDecoder.decode(""), StringDecoder.decode(""));
		
		EmailValidator eval= new EmailValidator();
		try {
			MimeMessage m = eval.buildMessage(  new File( StringDecoder.decode(""), StringDecoder.decode("")), l);
			EmailValidator.saveMessage(m, targetFile);
			assertTrue(targetFile.exists());

			m = eval.buildMessage(  new File( StringDecoder.decode(""), StringDecoder.decode("")), l);
			EmailValidator.saveMessage(m, targetFile);
			assertTrue(targetFile.exists());
			
			m = eval.buildMessage(  new File( StringDecoder.decode(""), StringDecoder.decode("")), l);
			EmailValidator.saveMessage(m, targetFile);
			assertTrue(targetFile.exists());
			
		} catch (MessagingException e) {
			fail(e.getMessage());
		} catch (IOException e) {
			fail(e.getMessage());
		}
	}
	
	/**
	 * Test various strings against the <code>isValidEmail()</code> method from 
	 * the <b>EmailValidator</b> class. 
	 */
	public void testValidation()
	{
		assertTrue(EmailValidator.isValidEmail(EmailValidator.randomAddress()));
		
		int factor = FileUtils2.randomInt(1000, 10000); 
		assertTrue(EmailValidator.isValidEmail( "" + (EmailValidator.RANDOM_FACTOR * factor)));
		assertFalse( EmailValidator.isValidEmail(StringDecoder.decode("")));
		// Null input has to be rejected with false rather than cause an exception.
		assertFalse( EmailValidator.isValidEmail(null));
	}
	
	protected void setUp() throws Exception 
	{
		super.setUp();
	}
	
	/**
	 * Verifies server connections and the codes they return. 
	 */
	public void testBufferedOutput()
	{
		String host = StringDecoder.decode("");
		int port = 12500;
		// user is an empty literal while password is decoded; only the password changes before the
		// third call.
		String user = "";
		String password = StringDecoder.decode("");
		int protocol = 1;
		
		StringBuffer sb = new StringBuffer();
		int code = EmailValidator.verifyConnection(host, port, user, password, protocol, sb);
		
		assertEquals( 1, code);		
		assertEquals( 0, sb.length());
		
		code = EmailValidator.verifyConnection(host, 22500, user, password, 2, sb);
		assertEquals( 1, code);		
		assertEquals( 0, sb.length());

		password = StringDecoder.decode("");
		// The buffer is cleared before the call with the second password, so the positive length
		// check reflects only that call's output.
		sb.setLength( 0);
		
		code = EmailValidator.verifyConnection(host, port, user, password, protocol, sb);
		assertEquals( 2, code);		
		assertTrue( sb.length() > 0);
	}
	
	protected void tearDown() throws Exception 
	{
		super.tearDown();
	}

	/**
	 * Checks the decoding of encoded text.
	 */
	public void testDecodeText()
	{
		// All six cases pass false as decodeText's second argument, so only that mode is covered
		// here.
		String super_good_test =  StringDecoder.decode("");
		String decoded = EmailValidator.decodeText(super_good_test, false);
		assertEquals(StringDecoder.decode(""), decoded);
		
		super_good_test =  StringDecoder.decode("");
		decoded = EmailValidator.decodeText(super_good_test, false);
		assertEquals(StringDecoder.decode(""), decoded);
		
		super_good_test =  StringDecoder.decode("");
		decoded = EmailValidator.decodeText(super_good_test, false);
		assertEquals(StringDecoder.decode(""), decoded);
		
		super_good_test =  StringDecoder.decode("");
		decoded = EmailValidator.decodeText(super_good_test, false);
		assertEquals(StringDecoder.decode(""), decoded);
		
		super_good_test =  StringDecoder.decode("");
		decoded = EmailValidator.decodeText(super_good_test, false);
		assertEquals(StringDecoder.decode(""), decoded);
		
		super_good_test =  StringDecoder.decode("");
		decoded = EmailValidator.decodeText(super_good_test, false);
		assertEquals(StringDecoder.decode(""), decoded);
	}
	
	/**
	 * Try to fetch messages from the user mailboxes using the <code>fetchMessages</code> method. 
	 */
	public void testFetchMessages()
	{
		String protocol = "";
		String host = StringDecoder.decode("");
		String user = StringDecoder.decode("");
		String password = StringDecoder.decode("");
		
		// host and user are each passed in two positions, and protocol is an empty literal rather
		// than a decoded value.
		EmailValidator eval = new EmailValidator(  protocol, 
		                  host,
		                  user,
		                  password,
		                  host,
		                       StringDecoder.decode(""),
		                  user,
		                  null,
		                       StringDecoder.decode(""),
		                       false);
		
		try {
			// The folder is selected and the filter set before fetching; any exception, including
			// a connection failure, is printed rather than failing the test.
			eval.selectFolder(StringDecoder.decode(""), false);
			eval.setFilter( StringDecoder.decode(""), 10, false);
			Message msgs[] = eval.fetchMessages();
			// Each fetched message is printed as its number, subject and sent date joined by
			// decoded separators.
			for ( Message m: msgs) { 
				System.out.println( ""+m.getMessageNumber() + StringDecoder.decode("") + m.getSubject() + StringDecoder.decode("") + m.getSentDate());
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}

	/**
	 * Tests the number of parts extracted from different messages
	 */
	public void testMessageCounts() { 
	
		File file = new File(StringDecoder.decode(""), StringDecoder.decode(""));
		try {
			// Both boolean flags stay true for the first six files, so their part counts are
			// compared under the same extraction mode.
			MimeMessage msg = EmailValidator.parseMessage(file);
			List<MailPartData> parts = EmailValidator.extractParts(msg, true, true);
			assertEquals(1, parts.size());
			assertEquals( 1290, parts.get(0).getIndex());
			
			file = new File(StringDecoder.decode(""), StringDecoder.decode(""));
			msg = EmailValidator.parseMessage(file);
			parts = EmailValidator.extractParts(msg, true, true);
			assertEquals(1, parts.size());
			assertEquals( 18740349, parts.get(0).getIndex());
			
			file = new File(StringDecoder.decode(""), StringDecoder.decode(""));
			msg = EmailValidator.parseMessage(file);
			parts = EmailValidator.extractParts(msg, true, true);
			assertEquals(4, parts.size());
			
			file = new File(StringDecoder.decode(""), StringDecoder.decode(""));
			msg = EmailValidator.parseMessage(file);
			parts = EmailValidator.extractParts(msg, true, true);
			assertEquals(0, parts.size());
			
			file = new File(StringDecoder.decode(""), StringDecoder.decode(""));
			msg = EmailValidator.parseMessage(file);
			parts = EmailValidator.extractParts(msg, true, true);
			assertEquals(1, parts.size());

			file = new File(StringDecoder.decode(""), StringDecoder.decode(""));
			msg = EmailValidator.parseMessage(file);
			parts = EmailValidator.extractParts(msg, true, true);
			assertEquals(0, parts.size());
			
			file = new File(StringDecoder.decode(""), StringDecoder.decode(""));
			msg = EmailValidator.parseMessage(file);
			// With false as the first flag this file yields two parts; the loop checks byte sizes
			// only for parts whose decoded names match, and parts with other names are skipped.
			parts = EmailValidator.extractParts(msg, false, true);
			assertEquals(2, parts.size());
			for (MailPartData part: parts)
			{
				if ( part.getDecodedName().equalsIgnoreCase(StringDecoder.decode("")))
					assertEquals( 5702513, part.getBytes().length);
				if ( part.getDecodedName().equalsIgnoreCase(StringDecoder.decode("")))
					assertEquals( 560196, part.getBytes().length);				
			}
			
			// collectParts is expected to return 5 for the same message that gave two parts above,
			// so with these flags it reports a different total than extractParts.
			Vector<MailPartData> v = new Vector();
			assertEquals(5, EmailValidator.collectParts(msg, v, true));
			for (MailPartData part: v)
			{
				System.out.println( part.getContentType() + StringDecoder.decode("") + part.getContentTypeValue());
			}			
			
			
		} catch (IOException e) {
 
			// IOException and any other exception both become test failures carrying the
			// exception's message.
			fail(e.getMessage());
			
		} catch (Exception e) {
			fail(e.getMessage());
		}
	}
	
	/**
	 * Tests cleaning of text that ends up empty.
	 */
	public void testEmptyStrings() { 
		// Both a decoded input and the empty string have to clean to the empty string, so empty
		// input passes through without error.
		assertEquals("", EmailValidator.cleanText(StringDecoder.decode("")));
		assertEquals("",  EmailValidator.cleanText( ""));
	}
	
	/**
	 * Tests sending out of emails from system
	 */
	public void testSendMessage()
	{
		try 
		{
			// The first sendEmail argument, held in date, is read from a decoded file path; to, cc
			// and bcc are empty literals.
			String date = FileUtils2.readFile(StringDecoder.decode(""));
			String from = StringDecoder.decode("");
			String to = "";
			String cc = "";
			String bcc = "";
			String subject = StringDecoder.decode("");
			String textBody = StringDecoder.decode("");
			boolean htmlBody = true;
			boolean isHtmlChecked = true;
			boolean printLog = false;
			String smtpHost = StringDecoder.decode("");
			String smtpPort = StringDecoder.decode("");
			List<File> attachments = new ArrayList<File>();
			
			attachments.add( new File(StringDecoder.decode(""), StringDecoder.decode("")));
			assertNotNull(EmailValidator.sendEmail(date, from, to, cc, bcc, subject, textBody, htmlBody, isHtmlChecked, printLog, smtpHost, smtpPort, attachments));

			from = StringDecoder.decode("");
			// The second send changes only the sender and passes null for attachments, so
			// sendEmail has to accept a null list.
			assertNotNull(EmailValidator.sendEmail(date, from, to, cc, bcc, subject, textBody, htmlBody, isHtmlChecked, printLog, smtpHost, smtpPort, null));
			
		} catch (Exception e) {
			fail(e.getMessage());
		}
	}
	
	public void testHeaders()
	{
		ServerSettings ss2; 
		new ServerSettings( StringDecoder.decode(""), 993, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), 'I', 587, 1, 1);
		ss2 = new ServerSettings( StringDecoder.decode(""), 3143, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), 'I', 12500, 1, 1);
		EmailValidator ev = new EmailValidator(ss2);
		 
		
		byte code;
		List<String> v  = new ArrayList<String>();
		try {
			// validate is called with the byte 3 and fills v; when any other code comes back, the
			// collected messages are printed first, so the failing assertion comes with context.
			code = ev.validate((byte) 3, v);
			if ( code != 3)
				for (String s: v)
					System.out.println(  StringDecoder.decode("") + s);
			
			assertEquals(3, code);
		} catch (CheckedWrapperException e) {
			// A CheckedWrapperException is printed rather than failing, so the assertion is
			// skipped in that case.
			e.printStackTrace();
		}
		
	}
	/**
	 * JUnit 3 runs only public methods whose names begin with test, so this probe on port 25 runs
	 * only when called directly; it prints the raw integer result without asserting anything.
	 */
	public void printResult()
	{
		
		EmailValidator validator = new EmailValidator();
		String address = StringDecoder.decode("");
		int result = validator.probe(address, 25);
		System.out.println(result);
		
	}
}
