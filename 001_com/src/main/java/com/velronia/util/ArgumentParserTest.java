/*
 * Exercises RemoteLicenseClient.submit on one client instance across four calls and checks the
 * integer code each returns. The first call, with a leading value of 2, no Checkable and no
 * attachment list, must return -4, while the other three must return 1. A system property is set
 * before any call. The last call reads a file's text, passes it in place of a decoded string, sets
 * the boolean flag to true and adds a list of three files.
 */
package com.velronia.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class ArgumentParserTest extends TestCase {



	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testArguments() {

		System.setProperty("", StringDecoder.decode(""));

		RemoteLicenseClient clnt = new RemoteLicenseClient();

		assertTrue(
			clnt.submit(
				2,
				StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), 
				StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
				StringDecoder.decode(""), false, null, null
		) == -4);

		// With the leading value 3 instead of 2 and the other arguments as in the first call,
		// submit must return 1.
		assertTrue(
				clnt.submit(
					3,
					StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), 
					StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
					StringDecoder.decode(""), false, null, null
			) == 1);

		// The only change from the first call is a Checkable whose isValid always returns true,
		// and it turns the expected -4 into 1.
		assertTrue(
				clnt.submit(
					2,
					StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), 
					StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
					StringDecoder.decode(""), false, new Checkable() { @Override public boolean isValid() {return true;}  }, null
			) == 1);

		// If readFile throws IOException, the stack trace is printed and the last assertion is
		// skipped without failing the test.
		try {
			String s = FileUtils2.readFile(StringDecoder.decode(""));
			List<File> attachments = new ArrayList<File>();
			attachments.add(new File(StringDecoder.decode("")));
			attachments.add(new File(StringDecoder.decode("")));
			attachments.add(new File(StringDecoder.decode("")));

			assertTrue(
					clnt.submit(
						3,
						StringDecoder.decode(""), StringDecoder.decode(""), 
						StringDecoder.decode(""), StringDecoder.decode(""), 
						StringDecoder.decode(""), StringDecoder.decode(""),
						s, true, null, attachments
				) == 1);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

}
