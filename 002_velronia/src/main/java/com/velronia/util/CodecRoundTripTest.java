/*
 * JUnit 3 test that calls the RateLimiter singleton's baseKey and periodOf on decoded string
 * inputs and checks each result against an expected decoded string.
 */
package com.velronia.util;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class CodecRoundTripTest extends TestCase {

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * The third case passes null and expects an empty string back, not null.
	 */
	public void testDecode() {
		String in = StringDecoder.decode( "");
		String actual =  RateLimiter.getInstance().baseKey( in);
		assertEquals( StringDecoder.decode( ""), actual);
		
		in = StringDecoder.decode( "");
		actual =  RateLimiter.getInstance().baseKey( in);
		assertEquals( StringDecoder.decode( ""), actual);

		in = null;
		actual =  RateLimiter.getInstance().baseKey( in);
		String expected = "";
		assertEquals( "", actual);
	}


	/**
	 * The second and third cases expect periodOf to return an empty string.
	 */
	public void testEncode() {
		String in = StringDecoder.decode( "");
		String actual = RateLimiter.getInstance().periodOf( in);
		assertEquals( StringDecoder.decode( ""), actual);
		
		in = StringDecoder.decode( "");
		assertEquals( "", RateLimiter.getInstance().periodOf( in));

		in = StringDecoder.decode( "");
		actual = RateLimiter.getInstance().periodOf( in);
		String expected = "";
		assertEquals( "", actual);
	}
}
