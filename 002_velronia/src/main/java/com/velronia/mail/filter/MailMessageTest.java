/*
 * Exercises EmailMessage: header rewriting on a message read from a test file, rebuilding of
 * header text, and the SMTP data encoding done by writeSmtpData. The dot stuffing test feeds byte
 * arrays through writeSmtpData into an in-memory stream and compares the output with expected
 * arrays, then encodes a file and checks the returned byte count. The file-based tests resolve
 * their inputs against testDir, so they depend on those files being present.
 */
package com.velronia.mail.filter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import junit.framework.Assert;
import junit.framework.TestCase;
import strings.StringDecoder;

//------------------------------------------------------------------------------
public class MailMessageTest extends TestCase {
	//--------------------------------------------------------------------------
	File testDir = new File(StringDecoder.decode(""));

	//--------------------------------------------------------------------------
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	//--------------------------------------------------------------------------
	protected void setUp() throws Exception {
		super.setUp();
	}

	//--------------------------------------------------------------------------
	public void testRewriteHeader() {
		try {
			// The header value is read from the raw text and written back through setOrAddHeader
			// with a prefix in front; the test only asserts that the call reports success, and the
			// printed text is for inspection by eye.
			EmailMessage mail = new EmailMessage(new File(testDir, 
					StringDecoder.decode("")));
			String subject = EmailMessage.getHeaderValue(mail.getText(), "");
			
			Assert.assertTrue(mail.setOrAddHeader("",  
					StringDecoder.decode("") + subject, 
					true));
			
			System.out.println(mail.getText());
		} catch (IOException e) {
			fail(e.getMessage());
		}
	}
	
	//--------------------------------------------------------------------------
	public void testEncodeHeaders() {
		try {
			EmailMessage mail = new EmailMessage(new File(testDir, 
					StringDecoder.decode("")));
			
			String mailText = mail.getText();
			String subject = EmailMessage.getHeaderValue(mailText, "");
			
			// buildHeaderText returns new message text rather than changing mail, so the result of
			// the first call is fed into the second to apply both header edits in turn.
			mailText = mail.buildHeaderText(mailText, "", 
					StringDecoder.decode("") + subject, 
					true);
			Assert.assertNotNull(mailText);
			mailText = mail.buildHeaderText(mailText, StringDecoder.decode(""), 
					StringDecoder.decode(""), true);
			System.out.println(mailText);
		} catch (FileNotFoundException e) {
			fail(e.getMessage());
		} catch (IOException e) {
			fail(e.getMessage());
		}
	}
	
	//--------------------------------------------------------------------------
	/** Test for dot stuffing as needed by the mailing protocol
	 */
	public void testDotStuffing() {
		byte[] text1 = new byte[] { 'a' , 'b' , 'c'};
		byte[] text2 = new byte[] { 'a' , 'b' , 'c' , '\r', '\n', '.', 
				'e', 'f', 'g', '\r', '\n'};
		byte[] text3 = new byte[] { 'a' , 'b' , 'c' , '\r', '\n'};		// Ends in Carriage Return/Line Feed
		byte[] text4 = new byte[] { 'a' , 'b' , 'c' , '\r', '\n', '.', 
				'\r', '\n'};
		byte[] text5 = new byte[] { 'a' , 'b' , 'c' , '\r', '\n', '.', 
				'\r', '\n', 'x', 'y', 'z'};
		byte[] text6 = new byte[] { 'a' , 'b' , 'c' , '.', 'x', '\r', '\n', 
				'x', 'y', 'z'};
		byte[] text7 = new byte[] { 'a' , 'b' , 'c' , '\r', 
				'\n', '.', '\r', '\n', 'x', 'y', 'z'};
		byte[] text8 = new byte[] { 'a' , 'b' , 'c' , '\r', '\n', '.', '\r', 
				'\n', '.', '\r', '\n', 'x', 'y', 'z'};
		byte[] text9 = new byte[] { 'a' , 'b' , 'c' , '\r', '\n', '.', '\r', 
				'\n', '.', '\r', '\n', 'x', 'y', 'z', 
				'\r', '\n', '\r', '\n' };
		byte[] text10 = new byte[] { 'a' , 'b' , 'c' , '\n', '.', '\n', '.', 
				'\n', 'x', 'y', 'z', '\n', '\n' };		// Bare line feeds only
				
		byte[] expected1 = new byte[] { 'a' , 'b' , 'c', '\r', '\n', '.', '\r', '\n'};		// Add line ending and finish line
		byte[] expected2 = new byte[] { 'a' , 'b' , 'c' , '\r', '\n', '.', '.', 
				'e', 'f', 'g', '\r', '\n', '.', '\r', '\n'};
		byte[] expected3 = new byte[] { 'a' , 'b' , 'c' , '\r', '\n', '.', '\r', '\n'};		// Ends in Carriage Return/Line Feed and trailer line
		byte[] expected4 = new byte[] { 'a' , 'b' , 'c' , '\r', '\n', '.', '.', 
				'\r', '\n', '.', '\r', '\n' };
		byte[] expected5 = new byte[] { 'a' , 'b' , 'c' , '\r', '\n', '.', '.', 
				'\r', '\n', 'x', 'y', 'z', '\r', '\n', '.', '\r', '\n' };
		byte[] expected6 = new byte[] { 'a' , 'b' , 'c' , '.', 'x', '\r', '\n', 
				'x', 'y', 'z', '\r', '\n', '.', '\r', '\n' };
		byte[] expected7 = new byte[] { 'a' , 'b' , 'c' , '\r', '\n', '.', '.', '\r', 
				'\n', 'x', 'y', 'z', '\r', '\n', '.', '\r', '\n' };
		byte[] expected8 = new byte[] { 'a' , 'b' , 'c' , '\r', '\n', '.', '.', '\r', 
				'\n', '.', '.', '\r', '\n', 'x', 'y', 'z', '\r', '\n', '.', '\r', 
				'\n' };
		byte[] expected9 = new byte[] { 'a' , 'b' , 'c' , '\r', '\n', '.', '.', '\r', 
				'\n', '.', '.', '\r', '\n', 'x', 'y', 'z', '\r', '\n', 
				'\r', '\n', '.', '\r', '\n' };
		byte[] expected10 = new byte[] { 'a' , 'b' , 'c' , '\r', '\n', '.', '.', 
				'\r', '\n', '.', '.', '\r', '\n', 'x', 'y', 'z', '\r', '\n', '\r', 
				'\n', '.', '\r', '\n' };
						
		// text1 has no line ending, so writeSmtpData adds CRLF and then the ".CRLF" end marker: 3
		// + 2 + 3 = 8 bytes, matching expected1.
		EmailMessage e = new EmailMessage(text1);
		ByteArrayOutputStream boutput = new ByteArrayOutputStream();
		e.writeSmtpData(boutput);

		// Validate
		byte[] result = boutput.toByteArray();
		Assert.assertEquals(8, result.length);
		Assert.assertTrue(Arrays.equals(expected1, result));
		
		
		// In text2 the second line starts with '.', so ".efg" comes out as "..efg", and the
		// ".CRLF" marker follows the last CRLF.
		e = new EmailMessage(text2);
		boutput = new ByteArrayOutputStream();
		e.writeSmtpData(boutput);

		// Validate
		result = boutput.toByteArray();
		Assert.assertTrue(Arrays.equals(expected2, result));

		
		// Ensure data ending in carriage return line feed is not replaced
		e = new EmailMessage(text3);
		boutput = new ByteArrayOutputStream();
		e.writeSmtpData(boutput);

		// Validate
		result = boutput.toByteArray();
		Assert.assertTrue(Arrays.equals(expected3, result));	
		

		// Ensure data containing dot carriage return line feed is replaced
		e = new EmailMessage(text4);
		// A line holding only '.' would otherwise be read as the end of the data; it is doubled to
		// "..", and the real end marker comes after it, giving expected4.
		boutput = new ByteArrayOutputStream();
		e.writeSmtpData(boutput);

		// Validate
		result = boutput.toByteArray();
		Assert.assertTrue(Arrays.equals(expected4, result));		
		

		// Ensure data containing dot carriage return line feed is replaced 
		e = new EmailMessage(text5);
		boutput = new ByteArrayOutputStream();
		e.writeSmtpData(boutput);

		// Validate
		result = boutput.toByteArray();
		Assert.assertTrue(Arrays.equals(expected5, result));		

		// A dot inside a line is left alone
		e = new EmailMessage(text6);
		// Only the trailing CRLF and the ".CRLF" end marker are added to text6, so expected6 is
		// the 10 input bytes plus 5.
		boutput = new ByteArrayOutputStream();
		e.writeSmtpData(boutput);

		// Validate
		result = boutput.toByteArray();
		Assert.assertTrue(Arrays.equals(expected6, result));		
		
		
		e = new EmailMessage(text7);
		boutput = new ByteArrayOutputStream();
		e.writeSmtpData(boutput);

		// Validate
		result = boutput.toByteArray();
		Assert.assertTrue(Arrays.equals(expected7, result));
		
		
		// Two lines which are escaped
		e = new EmailMessage(text8);
		// text8 ends without a line ending, so after both lone dots are doubled a CRLF is added
		// before the end marker.
		boutput = new ByteArrayOutputStream();
		e.writeSmtpData(boutput);

		// Validate
		result = boutput.toByteArray();
		Assert.assertTrue(Arrays.equals(expected8, result));
		
		
		// Two lines which are escaped
		e = new EmailMessage(text9);
		boutput = new ByteArrayOutputStream();
		e.writeSmtpData(boutput);

		// Validate
		result = boutput.toByteArray();
		Assert.assertTrue(Arrays.equals(expected9, result));
		
		
		// Two lines which are escaped, bare line feeds
		e = new EmailMessage(text10);
		// Each bare LF in text10 becomes CRLF before stuffing, so its 13 input bytes produce
		// exactly the same 23 bytes as the CRLF input text9.
		boutput = new ByteArrayOutputStream();
		e.writeSmtpData(boutput);

		// Validate
		result = boutput.toByteArray();
		Assert.assertTrue(Arrays.equals(expected10, result));
		
		
		try {
			File input = null, output = null;

			// Test replacement of line endings
			output = new File(StringDecoder.decode(""),StringDecoder.decode(""));
			input = new File(StringDecoder.decode(""),StringDecoder.decode(""));
			FileOutputStream fout = new FileOutputStream(output);
			// writeSmtpData returns the number of bytes it wrote; this count must exceed the input
			// file length because the end marker is always appended.
			long writtenBytes = new EmailMessage(input).writeSmtpData(fout);
			fout.close();

			// Ensure the data that is sent is more than the data that is contained
			Assert.assertTrue(writtenBytes > input.length());
			
		} catch (IOException e1) {
			// The IOException is only printed, so a missing input or output path does not fail
			// this test.
			e1.printStackTrace();
		}
		
	}
}
