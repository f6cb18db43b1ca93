/*
 * Checks the LookupCache singleton against live lookups, with setUp setting a system property
 * before each test.
 */
package com.velronia.dns.lookup;

import java.util.List;

import junit.framework.TestCase;

/**
 * @see TestCase
 *
 */
public class LookupServiceTest extends TestCase {

	public void testLookupResult() {

		String s = LookupCache.getInstance().lookup(unnamed.A.j(""), false);

		System.out.println(s);

		// Either of two answers passes.
		assertTrue(
			s.equals(unnamed.A.j("")) || 
			s.equals(unnamed.A.j("")));
	}

	public void testListValues() {

		List list = LookupCache.getInstance().findMxRecords(unnamed.A.j(""));

		assertNotNull(list);		
		// Exactly one MX record is expected.
		assertEquals(1, list.size());
	}

	/*
	 * @see TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {

		super.setUp();
		System.setProperty(unnamed.A.j(""), unnamed.A.j(""));
	}

	public void testAliases() {

		String alias = unnamed.A.j("");
		assertEquals(unnamed.A.j(""), LookupCache.getInstance().resolveHostAddress(alias));
		// The expected argument is evaluated first, so the assignment runs before
		// resolveHostAddress and the call gets the new alias; the check is that this name resolves
		// to itself.
		assertEquals(alias = unnamed.A.j(""), LookupCache.getInstance().resolveHostAddress(alias));
		assertEquals(alias = unnamed.A.j(""), LookupCache.getInstance().resolveHostAddress(alias));
		alias = unnamed.A.j("");
		assertEquals(unnamed.A.j(""), LookupCache.getInstance().resolveHostAddress(alias));

	}

	/*
	 * @see TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {

		super.tearDown();
	}
}
