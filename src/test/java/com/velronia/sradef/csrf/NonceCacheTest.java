package com.velronia.sradef.csrf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NonceCacheTest {

	/** The cache keeps the newest nonces up to its size; the oldest one is dropped first. */
	@Test
	public void keepsTheNewestNoncesUpToItsSize() {
		NonceCache<String> cache = new NonceCache<String>(2);
		cache.add("a");
		cache.addNonce("b");
		assertTrue(cache.containsNonce("a"));
		cache.add("c");
		assertFalse(cache.contains("a"));
		assertTrue(cache.contains("b"));
		assertTrue(cache.containsNonce("c"));
	}
}
