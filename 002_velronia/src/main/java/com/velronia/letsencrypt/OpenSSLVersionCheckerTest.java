/*
 * Calls checkVersion on three fixed paths and expects 1, -1 and -2. Since -1 is returned only on
 * Solaris and the results depend on which executables exist, the outcome depends on the host that
 * runs it.
 */
package com.velronia.letsencrypt;

import junit.framework.TestCase;

public class OpenSSLVersionCheckerTest extends TestCase {

	public void testVersionParsing() {
		
		int x = new OpenSSLVersionChecker().checkVersion(unnamed.A.j(""));
		assertEquals(1, x);
		
		x = new OpenSSLVersionChecker().checkVersion(unnamed.A.j(""));
		assertEquals(-1, x);
		
		x = new OpenSSLVersionChecker().checkVersion(unnamed.A.j(""));
		assertEquals(-2, x);
	}
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	
}
