/*
 * A JUnit 3 test case that drives SocketChecker against a server on port 3310. It sends stored
 * file contents, which must be rejected, and freshly built tokens, which must be accepted, and it
 * checks that the server can be reached. Every check needs that server to be running. The hosts
 * and file paths come from decoded strings. setUp and tearDown only call the superclass.
 */
package com.velronia.util;

import unnamed.StringDecoder;
import java.io.File;
import java.io.IOException;

import com.velronia.errors.AppException;

import junit.framework.TestCase;

public class LicenseTest extends TestCase  {

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	/**
	 * The four requests alternate between rejected and accepted, and each uses a new
	 * SocketChecker. Any exception turns the test into a failure carrying the exception's message.
	 */
	public void testCheckFiles ()  {
		try	{
			// file content is expected to be rejected
			SocketChecker socketChecker = new SocketChecker (StringDecoder.decode(""), 3310);
			boolean res = socketChecker.sendRequest(FileUtils.readFileBytes(
					new File (StringDecoder.decode(""), StringDecoder.decode(""))), new StringBuffer());
			assertFalse (res);
			// a newly built token is expected to be accepted
			boolean res1 = new SocketChecker (StringDecoder.decode(""), 3310).sendRequest(
							SocketChecker.buildToken().getBytes(), new StringBuffer() 
								);		 
			assertTrue (res1);
			// file content is expected to be rejected
			socketChecker = new SocketChecker (StringDecoder.decode(""), 3310);
			boolean res2 = socketChecker.sendRequest(FileUtils.readFileBytes(
					new File (StringDecoder.decode(""), StringDecoder.decode(""))), new StringBuffer());
			assertFalse (res2);
			// a newly built token is expected to be accepted
			boolean res3 = new SocketChecker (StringDecoder.decode(""), 3310).sendRequest(
							SocketChecker.buildToken().getBytes(), new StringBuffer() 
								);		 
			assertTrue (res3);
			return;
		}
		catch (AppException ex) {
			fail (ex.getMessage());
		}
		catch (Exception ex) {
			fail (ex.getMessage());
		}
		
	}
	
	/**
	 * Checks reachability twice, each time on port 3310 with a new checker. An IOException fails
	 * the test, with its localized message appended to a prefix.
	 */
	public void testVerifyKey ()  {
		try {
			SocketChecker socketChecker = new SocketChecker(StringDecoder.decode(""), 3310);
			boolean isReachable = socketChecker.isReachable();
			assertTrue (isReachable);
	
			socketChecker = new SocketChecker(StringDecoder.decode(""), 3310);
			isReachable = socketChecker.isReachable();
			assertTrue (isReachable);
		}
		catch (IOException ex) {
			fail(new StringBuilder (StringDecoder.decode("")).append(ex.getLocalizedMessage()).toString());
		}
	}
}
