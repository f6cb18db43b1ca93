package com.velronia.sradef.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class UrlCacheTest {

	/**
	 * The cache sets up its folder from the server settings, which read the base directory from a
	 * system property whose hidden name is empty: the class cannot be set up.
	 */
	@Test
	public void cacheStopsAtTheEmptyBaseDirPropertyName() {
		try {
			UrlCache.main(new String[0]);
			fail();
		} catch (ExceptionInInitializerError expected) {
			assertEquals(IllegalArgumentException.class, expected.getCause().getClass());
		}
	}
}
