package com.velronia.storage.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiskStoreTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private DiskStore open() throws IOException {
		return new DiskStore(new File(folder.getRoot(), "data").getPath(), new File(folder.getRoot(), "index").getPath(),
				new JournalRecordFactory());
	}

	/** The demo's data file names are hidden strings: it stops opening a file named "". */
	@Test
	public void cacheDemoStopsAtTheEmptyDataFileName() {
		PrintStream err = System.err;
		InputStream in = System.in;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured));
		System.setIn(new ByteArrayInputStream("3\n".getBytes()));
		try {
			CacheDemo.main(new String[0]);
		} finally {
			System.setErr(err);
			System.setIn(in);
		}
		assertTrue(captured.toString().contains("java.io.FileNotFoundException"));
	}

	@Test
	public void deleteMarksTheRecordAndPurgeDropsIt() throws Exception {
		DiskStore store = open();
		for (int id = 1; id <= 4; id++) {
			store.add(new FixedRecord(id * 2, "n", "t", id), true);
		}
		store.update(new FixedRecord(4, "n", "changed", 40));
		store.delete(new FixedRecord(6, "", "", 0));
		assertEquals(4, store.count());
		assertEquals(-1, store.findIndex(6));
		assertEquals(3, store.getIndex(true).size());
		assertEquals(40, ((FixedRecord) store.getItem(store.findIndex(4))).getCount());
		store.purge();
		assertEquals(3, store.count());
		assertEquals(3, store.findIndex(8));
		store.close();
	}

	@Test
	public void gettingAnItemOutsideTheRecordsFails() throws Exception {
		DiskStore store = open();
		store.add(new FixedRecord(2, "n", "t", 1), true);
		try {
			store.getItem(2);
			fail();
		} catch (IOException expected) {
		}
		store.close();
	}
}
