/*
 * Each test gets its own store: setUp deletes the data and index files and opens a new DiskStore,
 * and tearDown closes it. The add-and-count test adds 5000 records with even ids, syncs, and
 * checks both the record count and the index size. It then removes two entries. The count must
 * stay at 5000 until purge and drop to 4998 afterwards.
 */
package com.velronia.storage.journal;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.IOException;

import junit.framework.TestCase;
import unnamed.StringDecoder;

/**
 * Unit tests for the storage class.
 */
public class CacheTest extends TestCase {

	private DiskStore cache;

	public void testAddAndCount() {

		int NUM_RECORDS = 5000;
		long start = System.currentTimeMillis();
		int id = 0;
		for (int i = 0; i < NUM_RECORDS; i++) {
			FixedRecord img = new FixedRecord(id * 2, StringDecoder.decode(""), FileUtils2.randomString(30), FileUtils2.randomInRange(5000, 1000000));
			try {
				cache.add(img, true);
				// The id moves on only after a successful add, so the ids are 0, 2, 4, ..., 9998.
				id++;
			} catch (IOException ie) {
				fail(ie.getMessage());
				return;
			}
		}

		System.out.println(StringDecoder.decode("") + NUM_RECORDS + StringDecoder.decode("") + (System.currentTimeMillis() - start) + "");

		try {
			System.out.println(StringDecoder.decode(""));
			// The store is synced before the first count and index checks run.
			cache.sync();
			assertEquals(StringDecoder.decode(""), NUM_RECORDS, cache.count());
			System.out.println(StringDecoder.decode(""));
			IntList list = cache.getIndex(false);
			assertEquals(StringDecoder.decode(""), NUM_RECORDS, list.size());
			System.out.println(StringDecoder.decode(""));

			// Remove two of them
			cache.remove(5);
			cache.remove(6);
			list = cache.getIndex(false);
			System.out.println(StringDecoder.decode("") + list.size());
			// After the two removals the count is still expected to be 5000, and it should fall by
			// two only after the purge below.
			assertEquals(StringDecoder.decode(""), NUM_RECORDS, cache.count());

			start = System.currentTimeMillis();
			cache.purge();
			System.out.println(StringDecoder.decode("") + (System.currentTimeMillis() - start) + StringDecoder.decode(""));
			assertEquals(StringDecoder.decode(""), NUM_RECORDS - 2, cache.count());

		} catch (IOException ie) {
			fail(ie.getMessage());
			return;
		} catch (ErrorCodeException e) {
			fail(e.getMessage());
			return;
		}
	}

	@Override
	protected void setUp() throws Exception {

		super.setUp();

		// Clear the storage file on disk
		String dataFile = StringDecoder.decode("");
		File data = new File(dataFile);
		if (data.exists()) {
			data.delete();
		}

		String neighboringIndexFile = StringDecoder.decode("");
		File f = new File(neighboringIndexFile);
		if (f.exists()) {
			f.delete();
		}
		cache = new DiskStore(dataFile, neighboringIndexFile, new JournalRecordFactory());
	}

	@Override
	protected void tearDown() throws Exception {

		super.tearDown();
		cache.close();
	}

}
