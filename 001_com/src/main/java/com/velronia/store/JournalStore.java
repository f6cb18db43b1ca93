package com.velronia.store;

import com.velronia.errors.AppException;
import com.velronia.storage.journal.DiskStore;
import com.velronia.storage.journal.EntryProvider;
import com.velronia.storage.journal.IntList;
import com.velronia.storage.journal.JournalRecord;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file of fixed-size records, addressed by position (1 for the first), kept
 * by its twin storage.journal.DiskStore.
 */
public class JournalStore {

	private final DiskStore store;

	public JournalStore(String dataFileName, String indexFileName, final RecordFactory factory) throws IOException {
		this.store = new DiskStore(dataFileName, indexFileName, new EntryProvider() {
			public JournalRecord provide() {
				return new Entry(factory.createRecord());
			}
		});
	}

	public void put(StoreEntry record, boolean overwrite) throws IOException {
		store.add(new Entry(record), overwrite);
	}

	public void add(StoreEntry record) throws IOException {
		store.delete(new Entry(record));
	}

	public void commit(StoreEntry record) throws IOException {
		store.update(new Entry(record));
	}

	public int count() throws IOException {
		return store.count();
	}

	public int size() throws IOException {
		return store.count();
	}

	public StoreEntry read(int position) throws IOException {
		return ((Entry) store.getItem(position)).entry;
	}

	public int find(int id) throws IOException {
		return store.findIndex(id);
	}

	public int getLastPosition() {
		return store.getStats();
	}

	public SortedIntList getIndex(boolean sort) throws IOException {
		IntList ids = store.getIndex(sort);
		SortedIntList index = new SortedIntList();
		for (int i = 0; i < ids.size(); i++) {
			index.add(ids.valueAt(i));
		}
		return index;
	}

	public void remove(int position) throws IOException {
		store.remove(position);
	}

	public void compact() throws IOException, AppException {
		store.purge();
	}

	public void flush() throws IOException {
		store.sync();
	}

	public void close() throws IOException {
		store.close();
	}

	/** A store entry as the record DiskStore reads and writes: deleted is not active. */
	private static class Entry implements JournalRecord {
		private final StoreEntry entry;

		Entry(StoreEntry entry) {
			this.entry = entry;
		}

		public int getId() {
			return entry.getId();
		}

		public int getRecordSize() {
			return entry.getRecordSize();
		}

		public void read(RandomAccessFile raf) throws IOException {
			entry.readFrom(raf);
		}

		public void write(RandomAccessFile raf) throws IOException {
			entry.writeTo(raf);
		}

		public void setDeleted(boolean deleted) {
			entry.setActive(!deleted);
		}

		public boolean isDeleted() {
			return !entry.isActive();
		}

		public boolean accepts(JournalRecord record, int offset) {
			return entry.conflictsWith(((Entry) record).entry, offset);
		}
	}
}
