/*
 * Checks UrlChecker on one address: checkUrl must leave a non-empty status header, which is
 * printed along with the response code, and an AppException fails the test.
 */
package com.velronia.http;

import com.velronia.errors.AppException;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class IdentityTest extends TestCase {

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testIdentity(){
		UrlChecker loChecker = new UrlChecker() ;
		try {
			loChecker.checkUrl( StringDecoder.m("") ) ;
			// getStatusHeader is read only after checkUrl has returned.
			assertTrue( loChecker.getStatusHeader().length() > 0 ) ;
			System.out.println( StringDecoder.m("") + loChecker.getStatusHeader() ) ;
			System.out.println( StringDecoder.m("") + loChecker.getResponseCode() ) ;
		} catch (AppException e) {
			fail( e.getMessage() ) ;
		}
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}
}
