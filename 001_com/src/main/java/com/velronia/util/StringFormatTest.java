/*
 * Round-trips a key through LicenseReader. buildKey is given a company name, an empty string, 50,
 * 3 and true, and parseKey must return 1. It must also fill the buffers with that company name, an
 * empty email, 50 for maxUsers and 3 for productId.
 */
package com.velronia.util;

import junit.framework.TestCase;

public class StringFormatTest extends TestCase {
	
	private static final String COMPANY_NAME = "Example Widget Works";
	private static final String EMPTY = "";

	public void testFormat() {
		LicenseReader reader = new LicenseReader();
		String testKey = reader.buildKey(COMPANY_NAME, EMPTY, 50, 3, true);
		StringBuffer companyName = new StringBuffer();
		StringBuffer email = new StringBuffer();
		StringBuffer vendor = new StringBuffer(); 
		StringBuffer maxUsers = new StringBuffer();
		StringBuffer productId = new StringBuffer();
		int result = reader.parseKey(testKey, companyName, email, vendor, maxUsers, productId);
		assertEquals (1, result);
		assertEquals (COMPANY_NAME, companyName.toString());
		// An empty email must come back as an empty string.
		assertEquals (EMPTY, email.toString());
		assertEquals(50, Integer.parseInt(maxUsers.toString()));
		assertEquals(3, Integer.parseInt(productId.toString()));
		
		// Prints the built key so its format can be seen in the test output.
		System.out.println(testKey);
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

}
