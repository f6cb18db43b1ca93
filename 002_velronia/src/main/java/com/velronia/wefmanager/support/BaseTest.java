package com.velronia.wefmanager.support;

import org.junit.After;
import org.junit.Before;

/**
 * Base test class
 */
public class BaseTest {

	/**
	 * @throws Exception
	 */
	@Before
	public void setUp() throws Exception {
	}

	/**
	 * @throws Exception
	 */
	@After
	public void tearDown() throws Exception {
	}

}
