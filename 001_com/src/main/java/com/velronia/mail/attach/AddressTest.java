/*
 * Exercises MimeParser in two JUnit tests: parseAddresses on a null array and on two three-entry
 * string arrays, and building a message from text read from a file, then writing its bytes back
 * out to a file.
 */
package com.velronia.mail.attach;

import com.velronia.util.FileUtils2;

import java.io.File;

import javax.mail.Address;
import javax.mail.internet.MimeMessage;

import junit.framework.TestCase;

/**
 * Tests address parsing and writing of a built message.
 */
public class AddressTest extends TestCase {

	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testParseAddresses() {
		/* Null tests */
		String x[] = null;
		// A null array must give a null result, not an empty array.
		Address[] f = MimeParser.parseAddresses(x);
		assertEquals (unnamed.L.m(""), null, f);
		
		x = new String [3];
		x[0] = "";
		x[1] = unnamed.L.m("");
		x[2] = unnamed.L.m("");
		f = MimeParser.parseAddresses(x);
		assertEquals (unnamed.L.m(""), 3, f.length);
		
		x = new String [3];
		x[0] = "";
		x[1] = unnamed.L.m("");
		x[2] = unnamed.L.m("");
		f = MimeParser.parseAddresses(x);
		// The input again has three entries, but only two addresses are expected, so one entry
		// here must yield no address.
		assertEquals (unnamed.L.m(""), 2, f.length);
	}
	
	public void testWriteMessage () {
		MimeParser eng = new MimeParser();
		eng.setSender(unnamed.L.m(""));
		eng.setRecipient(unnamed.L.m(""));

		MimeMessage m;
		try {
			String text = FileUtils2.readText(unnamed.L.m(""));
			m = eng.createMessage ("", "", "", unnamed.L.m(""), text, 
					true, null, true);
			FileUtils2.writeFile(new File (unnamed.L.m("")), MimeParser.toBytes(m));
		} catch (Exception e) {
			// Failures are only printed, so this test cannot fail on them.
			e.printStackTrace();
		}
		
	}
	
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	
	
}
