/*
 * Checks HeaderParser against header files in a fixed directory: each case builds a parser from a
 * file, reads one raw header and compares what extractEmail or getSourceIp returns. Each file must
 * exist, because the constructor parses only an existing file and getRawHeader otherwise reads
 * headers that were never set.
 */
package com.velronia.mail.filter;

import com.velronia.util.FileUtils2;

import java.io.File;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class HeaderParserTest extends TestCase {

	public void testHeaderExtraction(){

		final File directory = new File(StringDecoder.decode(""));
		File file = new File(directory, StringDecoder.decode(""));
		HeaderParser hp = new HeaderParser(file);

		String origin = hp.getRawHeader(StringDecoder.decode(""));
		assertNotNull(origin);

		assertTrue(FileUtils2.isValidAddress(StringDecoder.decode(""), true));
		assertEquals(StringDecoder.decode(""), hp.extractEmail(origin));

		file = new File(directory, StringDecoder.decode(""));
		hp = new HeaderParser(file);
		origin = hp.getRawHeader(StringDecoder.decode(""));
		assertNotNull(origin);
		assertEquals(StringDecoder.decode(""), hp.extractEmail(origin));

		file = new File(directory, StringDecoder.decode(""));
		hp = new HeaderParser(file);
		origin = hp.getRawHeader(StringDecoder.decode(""));
		assertNotNull(origin);
		assertEquals(StringDecoder.decode(""), hp.extractEmail(origin));
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	public void testSourceIp(){
		final File directory = new File(StringDecoder.decode(""));

		File file = new File(directory, StringDecoder.decode(""));
		HeaderParser hp = new HeaderParser(file);
		String origin = hp.getRawHeader(StringDecoder.decode(""));
		assertNotNull(origin);

		// getSourceIp uses the originating-IP header only when its system property check passes;
		// otherwise it gives the first Received header to extractIpFromLine, which tries
		// extractEmail and then a DNS lookup of the host.
		String ip = hp.getSourceIp();
		assertEquals(StringDecoder.decode(""), ip);


		file = new File(directory, StringDecoder.decode(""));
		hp = new HeaderParser(file);
		origin = hp.getRawHeader(StringDecoder.decode(""));
		assertNotNull(origin);

		ip = hp.getSourceIp();
		// Null means neither step in extractIpFromLine produced a valid IP from this file's
		// header.
		assertNull(ip);


	}
}
