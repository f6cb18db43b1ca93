package com.velronia.sradef.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class UrlRewriteCacheTest {

	/**
	 * The cache folder comes from the server configuration, which reads the installation
	 * directory from a system property whose hidden name is empty: the class cannot be set up.
	 */
	@Test
	public void cacheStopsAtTheEmptyInstallDirPropertyName() {
		try {
			UrlRewriteCache.main(new String[0]);
			fail();
		} catch (ExceptionInInitializerError expected) {
			assertEquals(IllegalArgumentException.class, expected.getCause().getClass());
		}
	}
}
