/*
 * Runs the registered-domain lookup of PublicSuffixList against two fixed tables of names: pairs
 * whose lookup must give an expected domain, and names whose lookup must give null. setUp fetches
 * the shared singleton before each test. Each test first asserts that the rule tree loaded,
 * because getRegisteredDomain returns null for every input when it has not, which would make the
 * null checks pass for the wrong reason.
 */
package com.velronia.etld;

import static unnamed.Strings.decode;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class EffectiveTldTest  extends TestCase {
	private PublicSuffixList lookup;
	
	/**
	 * Each row holds the expected registered domain at index 0 and the name passed to the lookup
	 * at index 1.
	 */
	String[][] domainCases = {
			{decode(""), decode("")},
			{decode(""), decode("")},
			{decode(""), decode("")},
			{decode(""), decode("")},
			{decode(""), decode("")},
			{decode(""), decode("")},
			{decode(""), decode("")},
			{decode(""), decode("")},
			{decode(""), decode("")},
			{decode(""), decode("")},
			{decode(""), decode("")},
			{decode(""), decode("")},
			{decode(""), decode("")},
			{decode(""), decode("")},
			{decode(""), decode("")},
			{decode(""), decode("")},
			{decode(""), decode("")},
			{decode(""), decode("")},
			{decode(""), decode("")},
			{decode(""), decode("")},
			{decode(""), decode("")},
			{decode(""), decode("")},
			{decode(""), decode("")},
			{decode(""), decode("")},
			{decode(""), decode("")},
			{decode(""), decode("")},
			{decode(""), decode("")},
		};
	
	/**
	 * Names for which the rule walk must end without a registered domain, so the lookup returns
	 * null for each of them.
	 */
	String[] unlistedCases = {
			decode(""), decode(""), decode(""),
			decode(""), decode(""),
			decode(""), decode(""), decode(""), decode("")
	};
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		lookup = PublicSuffixList.getInstance();
	}

	/**
	 * Checks that each domain case yields its expected registered domain.
	 */
	public void testRegisteredDomain() {
		
		assertTrue(PublicSuffixList.getInstance().isLoaded());
		for( String[] row : domainCases ) {
			// The lookup lowercases the input and splits it into a fresh label list on each call,
			// so the rows do not affect one another.
			assertEquals(row[0], lookup.getRegisteredDomain(row[1]));
		}
	}
	
	/**
	 * Checks that unlisted cases are not mistaken for registered domains.
	 */
	public void testPublicSuffixes() {
		
		assertTrue(PublicSuffixList.getInstance().isLoaded());
		for ( String unlisted : unlistedCases ) {
			assertNull(lookup.getRegisteredDomain(unlisted));
		}		
	}

    /**
     * Create the test case
     *
     * @param testName name of the test case
     */
    public EffectiveTldTest( String testName ) {
        super( testName );
    }

    /**
     * @return the suite of tests being tested
     */
    public static Test suite() {
        return new TestSuite( EffectiveTldTest.class );
    }
    
}
