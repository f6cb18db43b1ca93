/*
 * JUnit tests for MultiValueStore. testCache parses two in-memory texts, checks the key counts and
 * per-key value counts, then merges one store into the other. testFileCache loads a store from
 * disk, saves it twice and reloads it, then checks that a file moved to its backup path is
 * restored on the next load.
 */
package com.velronia.cache2;

import com.velronia.errors.ConfigException;
import com.velronia.util.FileUtils;
import com.velronia.util.FileUtils2;
import com.velronia.files.FileInfoTool;

import java.io.File;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class CacheTest extends TestCase {

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testCache() {
		String k = StringDecoder.decode("");
		String v2 = StringDecoder.decode("");

		try {
			// A null resolver accepts every line, and the two false flags lowercase keys and
			// values.
			MultiValueStore vs1 = new MultiValueStore(k, null, false, false);
			MultiValueStore vs2 = new MultiValueStore(v2, null, false, false);
			assertEquals(1, vs1.size());
			assertEquals(2, vs2.size());
			assertEquals(2, vs1.getValues(StringDecoder.decode("")).size());
			assertEquals(0, vs1.getValues(StringDecoder.decode("")).size());
			// merge unions shared keys and copies new ones, so vs1 grows from 1 key to 2, and a
			// key's 2 values plus 1 from vs2 become 3.
			vs1.merge(vs2);
			assertEquals(2, vs1.size());
			assertEquals(3, vs1.getValues(StringDecoder.decode("")).size());
			assertEquals(2, vs1.getValues(StringDecoder.decode("")).size());
		} catch (Throwable t) {
			fail(t.getMessage());
		}
	}

	public void testFileCache() {
		File dir = new File(StringDecoder.decode(""), StringDecoder.decode(""));
		try {
			FileUtils.deleteTree(new File(StringDecoder.decode("")));
			MultiValueStore store = new MultiValueStore(dir);
			int size = store.size();
			assertTrue(size > 0);
			System.out.println(new StringBuilder(StringDecoder.decode("")).append(size).toString());

			FileUtils.deleteTree(new File(StringDecoder.decode("")));
			for (String data : store.getSortedValues(StringDecoder.decode(""))) {
				System.out.println(data);
			}
			store.save();
			System.out.println(StringDecoder.decode(""));

			System.setProperty(StringDecoder.decode(""), StringDecoder.decode(""));
			store.save();

			// Reload from disk and verify the entry count is unchanged
			MultiValueStore store2 = new MultiValueStore(dir);
			assertEquals(size, store2.size());

			// Move the file to its backup location and verify it is restored on load
			File s = store2.toBackupFile(dir);
			// With the file gone and only the backup present, the constructor's restoreFromBackup
			// moves it back before parsing.
			FileInfoTool.createOperations().move(dir, s);
			store2 = new MultiValueStore(dir);
			assertEquals(size, store2.size());

		} catch (ConfigException ce) {
			fail(ce.getMessage());
		}
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}
}
