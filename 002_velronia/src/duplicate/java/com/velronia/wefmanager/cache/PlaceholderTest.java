/*
 * Holds an empty JUnit test class whose setup, teardown and single test method all do nothing.
 */
package com.velronia.wefmanager.cache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PlaceholderTest {

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testNothing() {
	}
}
