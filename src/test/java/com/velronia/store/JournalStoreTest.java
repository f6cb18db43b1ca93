package com.velronia.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JournalStoreTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private JournalStore open() throws IOException {
		return new JournalStore(new File(folder.getRoot(), "data").getPath(), new File(folder.getRoot(), "index").getPath(),
				new DefaultRecordFactory());
	}

	/** The demo's data file names are hidden strings: it stops opening a file named "". */
	@Test
	public void storeDemoStopsAtTheEmptyDataFileName() {
		PrintStream err = System.err;
		InputStream in = System.in;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured));
		System.setIn(new ByteArrayInputStream("3\n".getBytes()));
		try {
			StoreDemo.main(new String[0]);
		} finally {
			System.setErr(err);
			System.setIn(in);
		}
		assertTrue(captured.toString().contains("java.io.FileNotFoundException"));
	}

	@Test
	public void putOverwritesTheRecordOfTheSameIdAndAddDeletesIt() throws Exception {
		JournalStore store = open();
		store.put(new StoreRecord(4, "a", "first", 1), true);
		store.put(new StoreRecord(8, "b", "second", 2), true);
		store.put(new StoreRecord(4, "a", "again", 3), true);
		assertEquals(2, store.count());
		assertEquals(1, store.find(4));
		assertEquals(3, ((StoreRecord) store.read(1)).getValue());
		assertEquals(-1, store.find(5));
		store.add(new StoreRecord(4, "a", "copy", 9));
		assertEquals(-1, store.find(4));
		assertEquals(2, store.count());
		store.close();
	}

	@Test
	public void removedRecordsStayUntilCompacted() throws Exception {
		JournalStore store = open();
		for (int id = 1; id <= 5; id++) {
			store.put(new StoreRecord(id * 2, "n", "t", id), true);
		}
		store.remove(2);
		store.remove(4);
		assertEquals(5, store.size());
		assertEquals(3, store.getIndex(false).size());
		assertEquals(-1, store.find(4));
		store.compact();
		assertEquals(3, store.size());
		assertEquals(2, store.find(6));
		store.flush();
		assertEquals(12, new File(folder.getRoot(), "index").length());
		store.close();
	}
}
