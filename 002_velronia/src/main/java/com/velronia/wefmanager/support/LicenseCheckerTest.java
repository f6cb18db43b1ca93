/*
 * Runs TempFileCleaner.deleteMatchingFiles and passes only if it reports deleting at least one
 * file; setUp and tearDown do nothing.
 */
package com.velronia.wefmanager.support;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class LicenseCheckerTest {

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testCountIsPositive() {
		TempFileCleaner tc = new TempFileCleaner();
		int count = tc.deleteMatchingFiles();
		Assert.assertTrue(count > 0);
	}

	@Before
	public void setUp() throws Exception {
	}

}
