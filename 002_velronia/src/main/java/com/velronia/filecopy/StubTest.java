/*
 * JUnit 3 test case whose four test methods each fail unconditionally with a message; setUp and
 * tearDown only call their superclass versions.
 */
package com.velronia.filecopy;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class StubTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public StubTest() {
		super();
	}

	
	public void testPlaceholder() {
		fail(StringDecoder.decode(""));
	}
	
	public void testTodo() {
		fail(StringDecoder.decode(""));
	}
	
	public void testNotImplemented() {
		fail(StringDecoder.decode(""));
	}
	
	public void testPending() {
		fail(StringDecoder.decode(""));
	}

}
