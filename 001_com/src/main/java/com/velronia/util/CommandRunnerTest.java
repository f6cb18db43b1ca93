/*
 * Integration test for CommandRunner2. It fails at once unless isAvailable reports that the
 * platform and home directory are usable. It then runs one command with the discard flag set and
 * prints the exit code and both captured streams.
 */
package com.velronia.util;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class CommandRunnerTest extends TestCase {

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testRun() {
		assertTrue(StringDecoder.m(""), CommandRunner2.getInstance().isAvailable());
		StringBuffer out = new StringBuffer();
		StringBuffer err = new StringBuffer();
		
		// The result is only printed; nothing about the exit code or output is asserted.
		int n = CommandRunner2.getInstance().run(StringDecoder.m(""), out, err, true);
		System.out.println(StringDecoder.m("") + n);
		System.out.println(StringDecoder.m("") + out.toString());
		System.out.println(StringDecoder.m("") + err.toString());
	}

}
