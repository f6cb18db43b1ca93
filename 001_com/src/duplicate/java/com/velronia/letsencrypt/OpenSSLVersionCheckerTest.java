package com.velronia.letsencrypt;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class OpenSSLVersionCheckerTest extends TestCase {
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testVersionCheck() {
		assertEquals( 1, new OpenSSLVersionChecker().checkVersion( StringDecoder.decode( "")));
		assertEquals( -1, new OpenSSLVersionChecker().checkVersion( StringDecoder.decode( "")));
		assertEquals( -2, new OpenSSLVersionChecker().checkVersion( StringDecoder.decode( "")));
	}
}
