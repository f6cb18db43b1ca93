package com.velronia.store;

import com.velronia.errors.AppException;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file of fixed-size records, addressed by position (1 for the first). A
 * removed record stays in the file, inactive, until the store is compacted.
 * On flush the ids of the active records are written to the index file.
 */
public class JournalStore {

	private final File dataFile;
	private final File indexFile;
	private final RecordFactory factory;
	private final int recordSize;
	private RandomAccessFile data;
	private int lastPosition;

	public JournalStore(String dataFileName, String indexFileName, RecordFactory factory) throws IOException {
		this.dataFile = new File(dataFileName);
		this.indexFile = new File(indexFileName);
		this.factory = factory;
		this.recordSize = factory.createRecord().getRecordSize();
		this.data = new RandomAccessFile(dataFile, "rw");
	}

	/**
	 * Writes the record, active; with overwrite, in place of the active record
	 * of the same id if there is one, else at the end.
	 */
	public void put(StoreEntry record, boolean overwrite) throws IOException {
		int position = overwrite ? find(record.getId()) : -1;
		if (position < 0) {
			position = count() + 1;
		}
		record.setActive(true);
		write(position, record);
	}

	public void add(StoreEntry record) throws IOException {
		put(record, false);
	}

	/**
	 * Writes the record again at the place of its id.
	 */
	public void commit(StoreEntry record) throws IOException {
		put(record, true);
	}

	public int count() throws IOException {
		return (int) (data.length() / recordSize);
	}

	public int size() throws IOException {
		return count();
	}

	public StoreEntry read(int position) throws IOException {
		if (position < 1 || position > count()) {
			throw new IOException("No record at position " + position + " of " + count());
		}
		data.seek((long) (position - 1) * recordSize);
		StoreEntry record = factory.createRecord();
		record.readFrom(data);
		return record;
	}

	/**
	 * Returns the position of the active record with the id, or -1.
	 */
	public int find(int id) throws IOException {
		int total = count();
		for (lastPosition = 1; lastPosition <= total; lastPosition++) {
			StoreEntry record = read(lastPosition);
			if (record.isActive() && record.getId() == id) {
				return lastPosition;
			}
		}
		return -1;
	}

	/**
	 * The last position a search looked at.
	 */
	public int getLastPosition() {
		return lastPosition;
	}

	/**
	 * Returns the ids of the active records, sorted when asked.
	 */
	public SortedIntList getIndex(boolean sort) throws IOException {
		SortedIntList index = new SortedIntList();
		int total = count();
		for (int position = 1; position <= total; position++) {
			StoreEntry record = read(position);
			if (record.isActive()) {
				index.add(record.getId());
			}
		}
		if (sort) {
			index.sort();
		}
		return index;
	}

	/**
	 * Marks the record at the position inactive.
	 */
	public void remove(int position) throws IOException {
		StoreEntry record = read(position);
		record.setActive(false);
		write(position, record);
	}

	/**
	 * Rewrites the file with the active records only.
	 */
	public void compact() throws IOException, AppException {
		File compacted = new File(dataFile.getPath() + ".compact");
		RandomAccessFile out = new RandomAccessFile(compacted, "rw");
		out.setLength(0);
		int total = count();
		for (int position = 1; position <= total; position++) {
			StoreEntry record = read(position);
			if (record.isActive()) {
				record.writeTo(out);
			}
		}
		out.close();
		data.close();
		if (!dataFile.delete() || !compacted.renameTo(dataFile)) {
			data = new RandomAccessFile(dataFile, "rw");
			throw new AppException("Could not replace " + dataFile + " by " + compacted, AppException.CODE_IO);
		}
		data = new RandomAccessFile(dataFile, "rw");
	}

	public void flush() throws IOException {
		data.getFD().sync();
		SortedIntList index = getIndex(true);
		DataOutputStream out = new DataOutputStream(new FileOutputStream(indexFile));
		try {
			for (int i = 0; i < index.size(); i++) {
				out.writeInt(index.get(i));
			}
		} finally {
			out.close();
		}
	}

	public void close() throws IOException {
		flush();
		data.close();
	}

	private void write(int position, StoreEntry record) throws IOException {
		data.seek((long) (position - 1) * recordSize);
		record.writeTo(data);
	}
}
