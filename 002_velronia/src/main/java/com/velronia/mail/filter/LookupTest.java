/*
 * Configures the shared AddressVerifier instance with a decoded host, port 12500 and a third
 * argument of 1, then expects two address pairs to verify and a third to be rejected. Because the
 * instance is shared, configure has to run before the verify calls.
 */
package com.velronia.mail.filter;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class LookupTest extends TestCase { 

	/**
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception 
	{
		super.setUp();
	}

	/**
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown() throws Exception 
	{
		super.tearDown();
	}

	public void testVerify()
	{
		AddressVerifier.getInstance().configure(StringDecoder.decode(""), 12500, 1); 
		assertTrue(AddressVerifier.getInstance().verify("", StringDecoder.decode("")));
		
		assertTrue(AddressVerifier.getInstance().verify(StringDecoder.decode(""),				 StringDecoder.decode("")));

		assertFalse(AddressVerifier.getInstance().verify(StringDecoder.decode(""),				 StringDecoder.decode("")));

		
	}
}
