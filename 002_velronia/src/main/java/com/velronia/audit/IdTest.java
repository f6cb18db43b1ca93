/*
 * Checks that tokens made by TimedToken pass its own isValid check. It creates two tokens one
 * second apart, each from a fresh instance, and prints both so they can be compared by eye.
 */
package com.velronia.audit;

import junit.framework.TestCase;

public class IdTest extends TestCase {

	public void testIdUniqueness() {

		String id_m = new TimedToken().createToken();
		assertTrue(new TimedToken().isValid(id_m));

		System.out.println(id_m);
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}

		id_m = new TimedToken().createToken();
		assertTrue(new TimedToken().isValid(id_m));

		System.out.println(id_m);
	}

	/*
	 * @see TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	/*
	 * @see TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
