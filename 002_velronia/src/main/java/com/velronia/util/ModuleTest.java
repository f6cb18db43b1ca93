/*
 * JUnit test that asserts BrowserLauncher's tryLaunchFromEnv returns true for one fixed argument;
 * setUp and tearDown only call the superclass versions.
 */
package com.velronia.util;

import junit.framework.TestCase;

import unnamed.Strings;

public class ModuleTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testLookup() {
		boolean result = new BrowserLauncher().tryLaunchFromEnv(Strings.decode(""));
		assertTrue(result);
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
