package com.velronia.sradef.cache;

import java.io.File;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * JUnit test for the location of the config folder.
 */
public class FileLocationTest {

	/**
	 * Test that we are able to locate the config directory.
	 */
	@Test
	public void testFileExists() {
		File dir = ConfigDirLocator.locateConfigDir();
		Assert.assertNotNull(dir);
		Assert.assertTrue(dir.exists());
		System.out.println(dir.getAbsolutePath());
	}
	
	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

}
