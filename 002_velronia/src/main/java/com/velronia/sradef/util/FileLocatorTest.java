/*
 * Checks that AppHomeLocator.findHomeDir returns a directory that exists on this machine, and
 * prints its absolute path so the located home shows in the test output.
 */
package com.velronia.sradef.util;

import java.io.File;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class FileLocatorTest {

	@Before
	public void setUp() throws Exception {
	}

	@Test
	public void testFileExists() {
		
		File h = AppHomeLocator.findHomeDir();
		Assert.assertNotNull(h);
		Assert.assertTrue(h.exists());
		System.out.println(h.getAbsolutePath());
	}

	@After
	public void tearDown() throws Exception {
	}

}
