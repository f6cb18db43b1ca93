/*
 * Runs one MessageDecoder over a series of message files, each wrapped in an EmailMessage, and
 * checks for each whether convert yields bytes or null. A non-null result is written to the out
 * file, while cases that expect null write nothing. Each case is preceded by a printed label, so
 * the console shows which file was being decoded, and an IOException from any step fails the whole
 * test with its message.
 */
package com.velronia.mail.filter;

import com.velronia.util.FileUtils;


import java.io.File;
import java.io.IOException;

import junit.framework.Assert;
import junit.framework.TestCase;
import strings.StringDecoder;

//------------------------------------------------------------------------------
public class MessageDecoderTest extends TestCase {
	//--------------------------------------------------------------------------
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	//--------------------------------------------------------------------------
	protected void setUp() throws Exception {
		super.setUp();
	}

	//--------------------------------------------------------------------------
	public void testDecode() {
		File mail = new File(StringDecoder.decode(""),
				StringDecoder.decode(""));
		File out = new File(StringDecoder.decode(""),
				StringDecoder.decode(""));
		// One decoder instance is reused for all ten cases in sequence.
		MessageDecoder decoder = new MessageDecoder();
		byte[] bytes;
		
		try {	
			System.out.println(StringDecoder.decode(""));
			mail = new File(StringDecoder.decode(""),
					StringDecoder.decode(""));
			bytes = decoder.convert(new EmailMessage(mail));
			Assert.assertNotNull(bytes);
			// Every non-null result is written to the same out file.
			FileUtils.writeBytes(out, bytes);
			
			System.out.println(StringDecoder.decode(""));
			mail = new File(StringDecoder.decode(""),
					StringDecoder.decode(""));
			bytes = decoder.convert(new EmailMessage(mail));
			Assert.assertNotNull(bytes);
			FileUtils.writeBytes(out, bytes);

			System.out.println(StringDecoder.decode(""));
			mail = new File(StringDecoder.decode(""),
					StringDecoder.decode(""));
			bytes = decoder.convert(new EmailMessage(mail));
			Assert.assertNotNull(bytes);
			FileUtils.writeBytes(out, bytes);

			System.out.println(StringDecoder.decode(""));
			mail = new File(StringDecoder.decode(""),
					StringDecoder.decode(""));
			bytes = decoder.convert(new EmailMessage(mail));
			Assert.assertNotNull(bytes);
			FileUtils.writeBytes(out, bytes);

			System.out.println(StringDecoder.decode(""));
			mail = new File(StringDecoder.decode(""),
					StringDecoder.decode(""));
			// From here four consecutive files are expected to make convert return null, so
			// nothing is written for them.
			bytes = decoder.convert(new EmailMessage(mail));
			Assert.assertNull(bytes);
			
			System.out.println(StringDecoder.decode(""));
			mail = new File(StringDecoder.decode(""),
					StringDecoder.decode(""));
			bytes = decoder.convert(new EmailMessage(mail));
			Assert.assertNull(bytes);

			System.out.println(StringDecoder.decode(""));
			mail = new File(StringDecoder.decode(""),
					StringDecoder.decode(""));
			bytes = decoder.convert(new EmailMessage(mail));
			Assert.assertNull(bytes);
			
			System.out.println(StringDecoder.decode(""));
			mail = new File(StringDecoder.decode(""),
					StringDecoder.decode(""));
			bytes = decoder.convert(new EmailMessage(mail));
			Assert.assertNull(bytes);
			
			System.out.println(StringDecoder.decode(""));
			mail = new File(StringDecoder.decode(""),
					StringDecoder.decode(""));
			// This case again produces bytes and is written to out; the final case after it
			// expects null.
			bytes = decoder.convert(new EmailMessage(mail));
			Assert.assertNotNull(bytes);
			FileUtils.writeBytes(out, bytes);

			System.out.println(StringDecoder.decode(""));
			mail = new File(StringDecoder.decode(""),
					StringDecoder.decode(""));
			bytes = decoder.convert(new EmailMessage(mail));
			Assert.assertNull(bytes);
		} catch (IOException e) {
			fail(e.getMessage());
		}
	}
}
