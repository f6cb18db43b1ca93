/*
 * Unit tests for the RateLimiter singleton. One test checks baseKey against expected results,
 * including that a null input gives an empty string. The other checks periodOf, where two of the
 * three inputs are expected to give an empty string.
 */
package com.velronia.util;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class AdTextTest extends TestCase {
	
	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testRoundTrip() {
		
		String base = StringDecoder.m("");
		String result = RateLimiter.getInstance().baseKey(base);
		assertEquals(StringDecoder.m(""), result);
		
		base = StringDecoder.m("");
		result = RateLimiter.getInstance().baseKey(base);
		assertEquals(StringDecoder.m(""), result);
		
		// A null key must come back as the empty string, not as null and not as an exception.
		result = RateLimiter.getInstance().baseKey(null);
		assertEquals("", result);
	}

	
	
	public void testSpecialCases() {

		String text = StringDecoder.m("");
		String result = RateLimiter.getInstance().periodOf(text);
		assertEquals(StringDecoder.m(""), result);
		
		text = StringDecoder.m("");
		assertEquals("", RateLimiter.getInstance().periodOf(text));

		text = StringDecoder.m("");
		result = RateLimiter.getInstance().periodOf(text);
		assertEquals("", result);
	}


	
	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
	}

}
