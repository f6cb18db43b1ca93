/*
 * Checks EmailMessage.parseAddresses against null and four decoded inputs, asserting that each
 * call returns a non-null list. For the first two inputs the single parsed entry is compared with
 * a separately decoded expected value, since the parsed form need not match the raw input.
 */
package com.velronia.mail.filter;

import java.util.List;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class AddressListTest extends TestCase {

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

	public void testSplitList()
	{
		EmailMessage em = new EmailMessage();
		List<String> l = em.parseAddresses( null);
		// Verify result 
		assertNotNull( l);
		assertEquals( 0, l.size());
		
		String orig =  StringDecoder.decode("");
		String result =  StringDecoder.decode("");
		l = em.parseAddresses( orig);
		assertNotNull( l);
		assertEquals( 1, l.size());
		assertEquals( result, l.get(0));
				
		orig = StringDecoder.decode("");
		result = StringDecoder.decode("");
		l = em.parseAddresses( orig);
		assertNotNull( l);
		assertEquals( 1, l.size());
		assertEquals( result, l.get(0));

		
		// The last two inputs must yield an empty list, the same result as null input.
		l = em.parseAddresses( StringDecoder.decode(""));
		assertNotNull( l);
		assertEquals( 0, l.size());
		
		orig = StringDecoder.decode("");
		l = em.parseAddresses( orig);
		assertNotNull( l);
		assertEquals( 0, l.size());

	}
}
