/*
 * Runs one live SmtpVerifier session on port 25, printing each trimmed result and lookup line, and
 * expects runSession to return 2.
 */
package com.velronia.dns.lookup;

import junit.framework.TestCase;

public class ServiceProbeTest extends TestCase {

	/*
	 * @see TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/*
	 * @see TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testEcho() {
		assertEquals(2, new SmtpVerifier(new VerifyListener() {
			@Override
			public void onResult(String s) {
				System.out.println(unnamed.A.j("")+s.trim());
			}
			@Override
			public void onLookup(String s) {
				System.out.println(unnamed.A.j("")+s.trim());
			}
		}).
		runSession(unnamed.A.j(""),
				unnamed.A.j(""),
				unnamed.A.j(""),
				25, true, false, false));
	}
}
