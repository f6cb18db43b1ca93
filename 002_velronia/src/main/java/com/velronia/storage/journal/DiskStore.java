package com.velronia.storage.journal;

import com.velronia.core.exceptions.ErrorCodeException;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file of fixed-size records, addressed by position (1 for the first). A
 * removed record stays in the file, marked deleted, until the store is purged.
 * On sync the ids of the records not deleted are written to the index file.
 */
public class DiskStore {

	private final File dataFile;
	private final File indexFile;
	private final EntryProvider provider;
	private final int recordSize;
	private RandomAccessFile data;
	private int lastPosition;

	public DiskStore(String dataFileName, String indexFileName, EntryProvider provider) throws IOException {
		this.dataFile = new File(dataFileName);
		this.indexFile = new File(indexFileName);
		this.provider = provider;
		this.recordSize = provider.provide().getRecordSize();
		this.data = new RandomAccessFile(dataFile, "rw");
	}

	/**
	 * Writes the record, not deleted; with overwrite, in place of the record of
	 * the same id if there is one, else at the end.
	 */
	public void add(JournalRecord record, boolean overwrite) throws IOException {
		int position = overwrite ? findIndex(record.getId()) : -1;
		if (position < 0) {
			position = count() + 1;
		}
		record.setDeleted(false);
		write(position, record);
	}

	/**
	 * Writes the record again at the place of its id.
	 */
	public void update(JournalRecord record) throws IOException {
		add(record, true);
	}

	/**
	 * Marks the record of the record's id deleted.
	 */
	public void delete(JournalRecord record) throws IOException {
		int position = findIndex(record.getId());
		if (position > 0) {
			remove(position);
		}
	}

	public int count() throws IOException {
		return (int) (data.length() / recordSize);
	}

	public JournalRecord getItem(int position) throws IOException {
		if (position < 1 || position > count()) {
			throw new IOException("No record at position " + position + " of " + count());
		}
		data.seek((long) (position - 1) * recordSize);
		JournalRecord record = provider.provide();
		record.read(data);
		return record;
	}

	/**
	 * Returns the position of the record with the id that is not deleted, or -1.
	 */
	public int findIndex(int id) throws IOException {
		int total = count();
		for (lastPosition = 1; lastPosition <= total; lastPosition++) {
			JournalRecord record = getItem(lastPosition);
			if (!record.isDeleted() && record.getId() == id) {
				return lastPosition;
			}
		}
		return -1;
	}

	/**
	 * The number of records the last search looked at.
	 */
	public int getStats() {
		return lastPosition;
	}

	/**
	 * Returns the ids of the records not deleted, sorted when asked.
	 */
	public IntList getIndex(boolean sort) throws IOException {
		IntList index = new IntList();
		int total = count();
		for (int position = 1; position <= total; position++) {
			JournalRecord record = getItem(position);
			if (!record.isDeleted()) {
				index.addValue(record.getId());
			}
		}
		if (sort) {
			index.sort();
		}
		return index;
	}

	/**
	 * Marks the record at the position deleted.
	 */
	public void remove(int position) throws IOException {
		JournalRecord record = getItem(position);
		record.setDeleted(true);
		write(position, record);
	}

	/**
	 * Rewrites the file with the records not deleted only.
	 */
	public void purge() throws IOException, ErrorCodeException {
		File purged = new File(dataFile.getPath() + ".purge");
		RandomAccessFile out = new RandomAccessFile(purged, "rw");
		out.setLength(0);
		int total = count();
		for (int position = 1; position <= total; position++) {
			JournalRecord record = getItem(position);
			if (!record.isDeleted()) {
				record.write(out);
			}
		}
		out.close();
		data.close();
		if (!dataFile.delete() || !purged.renameTo(dataFile)) {
			data = new RandomAccessFile(dataFile, "rw");
			throw new ErrorCodeException("Could not replace " + dataFile + " by " + purged, ErrorCodeException.CODE_2);
		}
		data = new RandomAccessFile(dataFile, "rw");
	}

	public void sync() throws IOException {
		data.getFD().sync();
		IntList index = getIndex(true);
		DataOutputStream out = new DataOutputStream(new FileOutputStream(indexFile));
		try {
			for (int i = 0; i < index.size(); i++) {
				out.writeInt(index.valueAt(i));
			}
		} finally {
			out.close();
		}
	}

	public void close() throws IOException {
		sync();
		data.close();
	}

	private void write(int position, JournalRecord record) throws IOException {
		data.seek((long) (position - 1) * recordSize);
		record.write(data);
	}
}
