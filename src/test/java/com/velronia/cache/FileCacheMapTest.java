package com.velronia.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileCacheMapTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The demo caches the files of a folder whose hidden name is empty, which lists nothing. */
	@Test
	public void demoStopsAtTheEmptyFolderName() {
		try {
			FileCache.main(new String[0]);
			fail();
		} catch (NullPointerException expected) {
		}
	}

	@Test
	public void putGetAndRemoveKeepTheOtherEntries() throws Exception {
		FileCache<String, Integer> cache = new FileCache<String, Integer>(folder.getRoot());
		assertNull(cache.put("one", 1));
		cache.put("two", 2);
		assertEquals(Integer.valueOf(1), cache.put("one", 11));
		assertEquals(Integer.valueOf(11), cache.get("one"));
		assertEquals(Integer.valueOf(11), cache.remove("one"));
		assertFalse(cache.containsKey("one"));
		assertTrue(cache.containsKey("two"));
		assertEquals(Integer.valueOf(2), cache.get("two"));
	}

	@Test
	public void queueKeepsEveryValueOfAKey() throws Exception {
		FileQueue<String, String> queue = new FileQueue<String, String>(new File(folder.getRoot(), "q"));
		queue.put("k", "first");
		queue.put("k", "second");
		assertEquals("first", queue.get("k"));
		assertEquals("second", queue.lastValue());
		assertEquals("first", queue.get("k"));
		assertEquals("first", queue.removeFirst());
		assertEquals("second", queue.get("k"));
		queue.remove("k");
		assertNull(queue.get("k"));
	}
}
