/*
 * Writes two ERROR entries through a TimestampedFileLocator, using the current time as the pid. It
 * asserts nothing, so it fails only if write throws.
 */
package com.velronia.audit;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class LoggerTest extends TestCase {

	/*
	 * @see TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testWrite() {

		TimestampedFileLocator writer = new TimestampedFileLocator(  );

		// With ERROR level, each entry also goes to PerfLog when its payload is non-empty.
		LicenseToken lt = new LicenseToken("", 1, 1);
		long start = System.currentTimeMillis();
		writer.write(start, lt, LogLevel.ERROR, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),  StringDecoder.decode(""),  StringDecoder.decode(""));
		writer.write(start, lt, LogLevel.ERROR, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),  StringDecoder.decode(""));
	}

	/*
	 * @see TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
