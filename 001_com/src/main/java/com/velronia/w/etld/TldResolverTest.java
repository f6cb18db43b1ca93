/*
 * Checks TldResolver against fixed hosts with JUnit 3 TestCase. Each test first asserts that the
 * shared instance loaded its rules, then runs getRegistrableDomain over a table. Both tests use
 * the instance fetched in setUp, which is the same object getInstance returns.
 */
package com.velronia.w.etld;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import unnamed.StringDecoder;

public class TldResolverTest extends TestCase {

	private TldResolver resolver;

	/**
	 * Each row holds the expected result first and the host passed in second, matching the
	 * argument order of assertEquals in testRegistrableDomains.
	 */
	String [][] expectedPairs = {
		{StringDecoder.decode(""), StringDecoder.decode("")},
		{StringDecoder.decode(""), StringDecoder.decode("")},
		{StringDecoder.decode(""), StringDecoder.decode("")},
		{StringDecoder.decode(""), StringDecoder.decode("")},
		{StringDecoder.decode(""), StringDecoder.decode("")},
		{StringDecoder.decode(""), StringDecoder.decode("")},
		{StringDecoder.decode(""), StringDecoder.decode("")},
		{StringDecoder.decode(""), StringDecoder.decode("")},
		{StringDecoder.decode(""), StringDecoder.decode("")},
		{StringDecoder.decode(""), StringDecoder.decode("")},
		{StringDecoder.decode(""), StringDecoder.decode("")},
		{StringDecoder.decode(""), StringDecoder.decode("")},
		{StringDecoder.decode(""), StringDecoder.decode("")},
		{StringDecoder.decode(""), StringDecoder.decode("")},
		{StringDecoder.decode(""), StringDecoder.decode("")},
		{StringDecoder.decode(""), StringDecoder.decode("")},
		{StringDecoder.decode(""), StringDecoder.decode("")},
		{StringDecoder.decode(""), StringDecoder.decode("")},
		{StringDecoder.decode(""), StringDecoder.decode("")},
		{StringDecoder.decode(""), StringDecoder.decode("")},
		{StringDecoder.decode(""), StringDecoder.decode("")},
		{StringDecoder.decode(""), StringDecoder.decode("")},
		{StringDecoder.decode(""), StringDecoder.decode("")},
		{StringDecoder.decode(""), StringDecoder.decode("")},
		{StringDecoder.decode(""), StringDecoder.decode("")},
		{StringDecoder.decode(""), StringDecoder.decode("")},
		{StringDecoder.decode(""), StringDecoder.decode("")},
	};
	/**
	 * Hosts that must yield null, and because the tests assert loaded first, that null has to come
	 * from matchSuffix rather than from missing rules.
	 */
	String [] inputs = {
			StringDecoder.decode(""),
			StringDecoder.decode(""),
			StringDecoder.decode(""),
			StringDecoder.decode(""),
			StringDecoder.decode(""),
			StringDecoder.decode(""),
			StringDecoder.decode(""),
			StringDecoder.decode(""),
			StringDecoder.decode(""),
	};
	public void testUnknownHostsHaveNoDomain() {
		// Checking isLoaded first keeps a failed resource load from passing this test, since an
		// unloaded resolver returns null for every host.
		assertTrue( TldResolver.getInstance().isLoaded() );
		for (String input : inputs) {
			assertNull( resolver.getRegistrableDomain(input) );
		}
	}

	public void testRegistrableDomains() {
		assertTrue( TldResolver.getInstance().isLoaded() );
		for (String[] pair : expectedPairs) {
			assertEquals(pair[0], resolver.getRegistrableDomain(pair[1]));
		}
	}


	public TldResolverTest (String name){
		super(name);
	}

	/**
	 * Builds a suite from every public test method of this class.
	 */
	public static Test buildSuite(){
		return new TestSuite(TldResolverTest.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		resolver = TldResolver.getInstance();
	}

}
