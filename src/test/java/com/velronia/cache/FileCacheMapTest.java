package com.velronia.cache;

import static org.junit.Assert.fail;

import org.junit.Test;

public class FileCacheMapTest {

	/**
	 * FileCache (the disk map and, merged into it, the header cache) reads the
	 * names of the files it leaves uncompressed from a system property whose
	 * hidden name is empty, in its static initialiser: the class can't load, so
	 * the demo stops at once.
	 */
	@Test
	public void demoStopsAtTheEmptyPropertyNameOfTheHeaderCache() {
		try {
			FileCache.main(new String[0]);
			fail();
		} catch (ExceptionInInitializerError | NoClassDefFoundError expected) {
		}
	}
}
