/*
 * Checks that a freshly issued token validates on a different SessionToken instance, which works
 * because validity depends only on the token and the default timeout, then repeats the check after
 * a one-second pause.
 */
package com.velronia.auth;

import junit.framework.TestCase;

public class SessionTokenTest extends TestCase {

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testTokenRoundTrip() {
		SessionToken st = new SessionToken();
		String token = st.newToken();
		assertTrue(new SessionToken().isValid(token));
		System.out.println(token);
		
		try {
			// One second is well inside the default 300-second window; the pause gives the second
			// token a later timestamp.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		
		token = new SessionToken().newToken();
		assertTrue(new SessionToken().isValid(token));
		System.out.println(token);
	}
}
