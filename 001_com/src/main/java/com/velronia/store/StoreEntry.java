/*
 * Contract for records that read and write themselves through a RandomAccessFile and have a fixed
 * byte size, an id and an active flag.
 */
package com.velronia.store;

import java.io.IOException;
import java.io.RandomAccessFile;

public interface StoreEntry {

	void readFrom(RandomAccessFile raf) throws IOException;
	void writeTo(RandomAccessFile raf) throws IOException;
	boolean isActive();
	int getRecordSize();
	int getId();
	void setActive(boolean active);
	boolean conflictsWith(StoreEntry entry, int recordId);

}
