package com.velronia.cache.store;

import static org.junit.Assert.fail;

import org.junit.Test;

public class FileCacheDemoTest {

	/** The demo caches the files of a folder whose hidden name is empty, which lists nothing. */
	@Test
	public void demoStopsAtTheEmptyFolderName() {
		try {
			FileCache.main(new String[0]);
			fail();
		} catch (NullPointerException expected) {
		}
	}
}
