package com.velronia.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TokenCacheTest {

	@Test
	public void aTokenOlderThanTenMinutesIsNotClaimed() {
		TokenCache cache = TokenCache.getInstance();
		cache.tokens.put("fresh", new TokenCache.TokenEntry());
		TokenCache.TokenEntry old = new TokenCache.TokenEntry();
		old.created -= 11 * 60 * 1000;
		cache.tokens.put("old", old);
		assertTrue(cache.claim("fresh"));
		assertFalse(cache.claim("fresh"));
		assertFalse(cache.claim("old"));
	}
}
