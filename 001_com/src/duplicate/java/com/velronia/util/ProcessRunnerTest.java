/*
 * Exercises ProcessRunner in two ways. One test runs a command with an environment array, collects
 * its standard output and error in byte buffers and prints them. The other checks the return codes
 * of a plain run and of a capture run given a time limit. Each test builds its own ProcessRunner,
 * so no state is shared between them.
 */
package com.velronia.util;

import java.io.ByteArrayOutputStream;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class ProcessRunnerTest extends TestCase {

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testRunAndPrint() {

		String[] cmd = { StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("") , StringDecoder.decode("") };
		String[] env = {StringDecoder.decode("")};
		
		ProcessRunner ei = new ProcessRunner();
		
		ByteArrayOutputStream baosOut = new ByteArrayOutputStream(); 
		ByteArrayOutputStream baosErr = new ByteArrayOutputStream();		
		// Both buffers receive the process streams, and the return code from this command must
		// equal 5.
		int rc = ei.execute(cmd, baosOut, baosErr, null, env, 0);
		assertEquals(5 , rc);
		
		String c = new String(baosOut.toByteArray());
		String e = new String(baosErr.toByteArray());
		
		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		System.out.println(StringDecoder.decode("") + c);
		System.out.println(StringDecoder.decode("") + e);
	}		
	
	public void testExitCodes() {

		int expectedFail = -100;
		
		String[] command = {StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")};
		ProcessRunner ei = new ProcessRunner();
		int rc = ei.execute(command, new StringBuffer(), new StringBuffer());
		assertEquals(0 , rc);
		
		String[] command2 = {StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")};
		ei = new ProcessRunner();
		// The last argument is 5 * 1000 = 5000, passed to executeCapture. For this second command
		// the test expects -100 back rather than the 0 the first run gave.
		rc = ei.executeCapture(command2, new StringBuffer(), new StringBuffer(), 5 * 1000);
		assertEquals(expectedFail, rc);
	}
}
