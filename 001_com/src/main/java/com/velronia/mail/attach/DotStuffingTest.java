/*
 * Exercises MailMessage in three tests. Two of them load a message from a file under testDir,
 * rewrite a header through getHeader3, withHeader or setOrAddHeader, and print the result.
 * testDotStuffing feeds byte arrays to writeDotStuffed and compares the output byte for byte. Its
 * cases expect every line to end in CRLF and a bare LF to become CRLF. They also expect a line
 * starting with a dot to get a second dot, and the stream to close with a lone dot line.
 */
package com.velronia.mail.attach;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import junit.framework.TestCase;

public class DotStuffingTest extends TestCase {
	/**
	 * JUnit 3 builds a new test instance for each test method, so this field is recreated per
	 * test, and the input files resolve against it.
	 */
	File testDir = new File(unnamed.L.m(""));
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testConvert() {
		try {
			MailMessage m = new MailMessage(new File( testDir, unnamed.L.m("")));
			String s = m.getText();
			String header = MailMessage.getHeader3( s, "");
			// The returned string replaces s, so the second withHeader call works on the output of
			// the first.
			s = m.withHeader(s, "", new StringBuilder(unnamed.L.m("")).append(header).toString() , true);
			assertNotNull(s);
			s = m.withHeader(s, unnamed.L.m(""), unnamed.L.m(""), true);
			System.out.println( s);
		} catch( FileNotFoundException e) {
			// This catch comes before the IOException one because FileNotFoundException is a
			// subclass of IOException.
			fail(e.getMessage());
		} catch( IOException e) {
			fail(e.getMessage());
		}
		

	}

	public void testVerify() {
		try {
			MailMessage m = new MailMessage(new File( testDir, unnamed.L.m("")));
			String s = m.getText();
			String header = MailMessage.getHeader3( s, "");
			// The header is changed on m itself, so the following getText shows the result. The
			// assertion requires setOrAddHeader to return true.
			assertTrue(m.setOrAddHeader("", new StringBuilder(unnamed.L.m("")).append(header).toString(), true));
			System.out.println(m.getText());
		} catch( IOException e) {
			fail(e.getMessage());
		}
	}
	
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	// Each case writes the input dot-stuffed and expects the output to end with CRLF.CRLF
	public void testDotStuffing() {
		final int _CR_ = 13;
		final int _LF_ = 10;
		final int _DOT_ = 46;

		{
			// The input has no trailing line break, so CRLF is added before the terminator: 3 + 2
			// + 1 + 2 = 8 bytes.
			final byte[] in = { 97, 98, 99};
			final byte[] out = { 97, 98, 99, _CR_, _LF_, _DOT_, _CR_, _LF_};
			MailMessage m = new MailMessage(in);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			m.writeDotStuffed(os);
			final byte[] bytes = os.toByteArray();
			assertEquals(8, bytes.length);
			assertTrue (Arrays.equals(out, bytes));
		}
		
		{
			// The dot that starts the second line is doubled. The input already ends in CRLF, so
			// only the dot line is appended.
			final byte[] in = { 97, 98, 99, _CR_, _LF_, _DOT_, 101, 102, 103,  _CR_, _LF_};
			final byte[] out = { 97, 98, 99, _CR_, _LF_, _DOT_, _DOT_, 101, 102, 103, _CR_, _LF_, _DOT_,  _CR_, _LF_};
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			MailMessage m = new MailMessage(in);
			m.writeDotStuffed(os);
			assertTrue (Arrays.equals(out, os.toByteArray()));
		}
		
		{
			final byte[] in = { 97, 98, 99, _CR_, _LF_};
			final byte[] out = { 97, 98, 99, _CR_, _LF_, _DOT_, _CR_, _LF_ };
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			MailMessage m = new MailMessage(in);
			m.writeDotStuffed(os);
			assertTrue (Arrays.equals(out, os.toByteArray()));
		}

		{
			// A line holding only a dot is doubled as well, so it cannot be read as the
			// terminator.
			final byte[] in = { 97, 98, 99, _CR_, _LF_, _DOT_, _CR_, _LF_};
			final byte[] out = { 97, 98, 99, _CR_, _LF_, _DOT_, _DOT_, _CR_, _LF_, _DOT_, _CR_, _LF_};
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			MailMessage m = new MailMessage(in);
			m.writeDotStuffed(os);
			assertTrue (Arrays.equals(out, os.toByteArray()));
		}

		{
			final byte[] in = { 97, 98, 99, _CR_, _LF_, _DOT_, _CR_, _LF_, 120, 121, 122};
			final byte[] out = { 97, 98, 99, _CR_, _LF_, _DOT_, _DOT_, _CR_, _LF_, 120, 121, 122, _CR_, _LF_, _DOT_, _CR_, _LF_};
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			MailMessage m = new MailMessage(in);
			m.writeDotStuffed(os);
			assertTrue (Arrays.equals(out, os.toByteArray()));
		}

		{
			// A dot in the middle of a line stays single.
			final byte[] in = { 97, 98, 99, _DOT_, 120, _CR_, _LF_, 120, 121, 122};
			final byte[] out = { 97, 98, 99, _DOT_, 120, _CR_, _LF_, 120, 121, 122, _CR_, _LF_, _DOT_, _CR_, _LF_};
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			MailMessage m = new MailMessage(in);
			m.writeDotStuffed(os);
			assertTrue (Arrays.equals(out, os.toByteArray()));
		}


		{
			final byte[] in = { 97, 98, 99, _CR_, _LF_, _DOT_, _CR_, _LF_, 120, 121, 122};
			final byte[] out = { 97, 98, 99, _CR_, _LF_, _DOT_, _DOT_, _CR_, _LF_, 120, 121, 122, _CR_, _LF_, _DOT_, _CR_, _LF_};
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			MailMessage m = new MailMessage(in);
			m.writeDotStuffed(os);
			assertTrue (Arrays.equals(out, os.toByteArray()));
		}

		{
			// Two dot lines in a row are each doubled, so stuffing is applied to every line.
			final byte[] in = { 97, 98, 99, _CR_, _LF_, _DOT_, _CR_, _LF_, _DOT_, _CR_, _LF_, 120, 121, 122};
			final byte[] out = { 97, 98, 99, _CR_, _LF_, _DOT_, _DOT_, _CR_, _LF_, _DOT_, _DOT_, _CR_, _LF_, 120, 121, 122, _CR_, _LF_, _DOT_, _CR_, _LF_};
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			MailMessage m = new MailMessage(in);
			m.writeDotStuffed(os);
			assertTrue (Arrays.equals(out, os.toByteArray()));
		}

		{
			// The empty last line is kept, so two CRLF pairs come before the terminator.
			final byte[] in = { 97, 98, 99, _CR_, _LF_, _DOT_, _CR_, _LF_, _DOT_, _CR_, _LF_, 120, 121, 122, _CR_, _LF_, _CR_, _LF_};
			final byte[] out = { 97, 98, 99, _CR_, _LF_, _DOT_, _DOT_, _CR_, _LF_, _DOT_, _DOT_, _CR_, _LF_, 120, 121, 122, _CR_, _LF_, _CR_, _LF_, _DOT_, _CR_, _LF_};
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			MailMessage m = new MailMessage(in);
			m.writeDotStuffed(os);
			assertTrue (Arrays.equals(out, os.toByteArray()));
		}

		{
			// The same content with bare LF endings gives the same expected bytes as the previous
			// case.
			final byte[] in = { 97, 98, 99, _LF_, _DOT_, _LF_, _DOT_, _LF_, 120, 121, 122, _LF_, _LF_};
			final byte[] out = { 97, 98, 99, _CR_, _LF_, _DOT_, _DOT_, _CR_, _LF_, _DOT_, _DOT_, _CR_, _LF_, 120, 121, 122, _CR_, _LF_, _CR_, _LF_, _DOT_, _CR_, _LF_};
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			MailMessage m = new MailMessage(in);
			m.writeDotStuffed(os);
			assertTrue (Arrays.equals(out, os.toByteArray()));
		}

		// The byte count returned by writeDotStuffed must exceed the source length, which holds
		// because the terminator alone adds three bytes. An IOException here is only printed and
		// does not fail the test.
		try {
			File dest = new File( unnamed.L.m(""), unnamed.L.m(""));
			File source = new File(unnamed.L.m(""), unnamed.L.m(""));
			FileOutputStream fos = new FileOutputStream(dest);
			MailMessage m = new MailMessage(source);
			long size = m.writeDotStuffed(fos);
			fos.close();
			assertTrue (size > source.length());
		} catch( IOException e) {
			e.printStackTrace();
		}
	}

}
