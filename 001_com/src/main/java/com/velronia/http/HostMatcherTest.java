/*
 * Checks IpRangeMatcher against six rule and address pairs, with four expected to match and two
 * not. Each pair builds its own matcher from the rule and then asserts the result of isInRange for
 * the test address.
 */
package com.velronia.http;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class HostMatcherTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testMatches(){
		String rule = StringDecoder.m("") ;
		String test = StringDecoder.m("") ;
		// A new matcher is built from each rule, so every case runs against its own instance and
		// the cases do not depend on one another.
		IpRangeMatcher j = new IpRangeMatcher( rule ) ;
		assertTrue( j.isInRange( test ) ) ;
		
		rule = StringDecoder.m("") ;
		test = StringDecoder.m("") ;
		j = new IpRangeMatcher( rule ) ;
		assertTrue( j.isInRange( test ) ) ;
		
		rule = StringDecoder.m("") ;
		test = StringDecoder.m("") ;
		j = new IpRangeMatcher( rule ) ; 
		// This is the first of the two negative cases, where the address must fall outside the
		// rule.
		assertFalse( j.isInRange( test ) ) ;
		
		rule = StringDecoder.m("") ;
		test = StringDecoder.m("") ;
		j = new IpRangeMatcher( rule ) ;
		assertTrue( j.isInRange( test ) ) ;
		
		rule = StringDecoder.m("") ;
		test = StringDecoder.m("") ;
		j = new IpRangeMatcher( rule ) ; 
		assertFalse( j.isInRange( test ) ) ;
		
		rule = StringDecoder.m("") ;
		test = StringDecoder.m("") ;
		j = new IpRangeMatcher( rule ) ;
		assertTrue( j.isInRange( test ) ) ;
	}
}
