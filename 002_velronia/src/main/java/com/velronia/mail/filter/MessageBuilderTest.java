/*
 * Tests EmailValidator's address parsing and message building. testParseAddresses checks that
 * toAddresses maps null input to null and otherwise returns one Address per entry it accepts.
 * testBuildMessage builds a MimeMessage from a text file and writes its serialized bytes to disk.
 */
package com.velronia.mail.filter;

import com.velronia.util.FileUtils;


import java.io.File;

import javax.mail.Address;
import javax.mail.internet.MimeMessage;

import junit.framework.Assert;
import junit.framework.TestCase;
import strings.StringDecoder;

//------------------------------------------------------------------------------
public class MessageBuilderTest extends TestCase {
	//--------------------------------------------------------------------------
	/** Checks that address lists are converted into the expected number of
	 * addresses.
	 */
	public void testParseAddresses() {
		// Null input gives no addresses
		String[] recipients = null;
		Address[] addresses = EmailValidator.toAddresses(recipients);
		Assert.assertEquals(StringDecoder.decode(""), 
				null, addresses);
		
		String[] destinations = new String[] {
			"",
			StringDecoder.decode(""), 
			StringDecoder.decode("")
		};
		addresses = EmailValidator.toAddresses(destinations);
		Assert.assertEquals(StringDecoder.decode(""), 
				3, addresses.length);
		
		
		destinations = new String[] {
			"", 
			StringDecoder.decode(""),
			StringDecoder.decode("")
		};
		// Only two of these three entries are expected back, so toAddresses leaves out one entry
		// instead of throwing.
		addresses = EmailValidator.toAddresses(destinations);
		Assert.assertEquals(StringDecoder.decode(""), 
				2, addresses.length);
	}
	//--------------------------------------------------------------------------
	protected void setUp() throws Exception {
		super.setUp();
	}

	//--------------------------------------------------------------------------
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	//--------------------------------------------------------------------------
	/** Builds a message from a text file and saves it on disk.
	 */
	public void testBuildMessage() {
		EmailValidator builder = new EmailValidator();
		builder.setHost(StringDecoder.decode(""));
		builder.setUsername(StringDecoder.decode(""));
		try {
			// Any exception from reading, building or writing is printed and not rethrown, so it
			// does not fail the test.
			String text = FileUtils.readTextFile(StringDecoder.decode(""));
			// The built message is serialized with EmailValidator.toBytes before it is written to
			// the file.
			MimeMessage msg = builder.buildMessage(
					"",
					"",
					"",
					StringDecoder.decode(""),
					text, true, null, true);
			
			// Save message on disk
			FileUtils.writeBytes(new File(
					StringDecoder.decode("")), EmailValidator.toBytes(msg));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
	}
}
