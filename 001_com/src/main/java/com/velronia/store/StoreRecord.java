/*
 * Fixed-size StoreEntry holding an id, name, title, int value and a Y/N active flag. writeTo and
 * readFrom use the same field order, so the two must change together.
 */
package com.velronia.store;

import java.io.IOException;
import java.io.RandomAccessFile;

import unnamed.StringDecoder;

public class StoreRecord implements StoreEntry {
	private String name;
	
	private String title;
	
	private int recordId;
	
	
	@Override
	public void setActive(boolean active) {
		this.active = active ? 'Y' : 'N';
		
	}
	public void setValue(int value) {
		this.value = value;
	}
	private int value;
	private char active;
	/**
	 * active stays the zero char here, so isActive is false until setActive is called.
	 */
	StoreRecord() {
		this.recordId = -1;
		this.name = "";
		this.title = "";
		this.value = -1;
	}

	

	public void setTitle(String title) {
		this.title = title;
	}



	public void setId(int id) {
		this.recordId = id;
		
	}
	@Override
	public int getId() {
		
		return this.recordId;
	}
	
	/**
	 * Is this record active
	 * @return true if the active flag is 'Y'
	 */
	@Override
	public boolean isActive() {
		// Y = true
		if (active == 'Y') {
			return true;
		}
		return false;
	}
	
	public int getValue() {
		return this.value;
	}
	public String getTitle() {
		return title;
	}
	@Override
	public void writeTo(RandomAccessFile raf) throws IOException {
		// Name and title are cut or padded to 30 characters, and the fields keep the padded text,
		// so a record read back returns padded strings.
		if (name.length() > 30) {
			name = name.substring(0, 30);
		} else {
			name = com.velronia.util.FileUtils2.padString(name, 30, ' ');
		}
		if (title.length() > 30) {
			title = title.substring(0, 30);
		} else {
			title = com.velronia.util.FileUtils2.padString(title, 30, ' ');
		}
		
		raf.writeInt(recordId);
		raf.writeUTF(name);
		raf.writeUTF(title);
		raf.writeInt(value);
		raf.writeChar(active);
	}
	
	/**
	 * @return the number of bytes used by one record: id, name and title
	 *         (length prefix and 30 characters each), value and active flag
	 */
	@Override
	public int getRecordSize() {
		// 74 bytes in all. writeUTF adds a two-byte length and writes 30 bytes only when every
		// character is non-NUL ASCII; writeChar writes two bytes.
		return 4 + 2 + 30 + 2 + 30 + 4 + 2;
		
	}

	public int getRecordId() {
		return recordId;
	}

	/**
	 * See {@link StoreEntry#conflictsWith(StoreEntry, int)}
	 */
	@Override
	public boolean conflictsWith(StoreEntry entry, int collisionOutcome) {
		// Reports no conflict for any entry or id.
		return false;
	}
	


	@Override
	public void readFrom(RandomAccessFile raf) throws IOException {
		recordId = raf.readInt();
		name = raf.readUTF();
		title = raf.readUTF();
		value = raf.readInt();
		active = raf.readChar();
		
	}

	public void setName(String name) {
		this.name = name;
		
	}

	/**
	 * The first argument becomes the record id and the last the value; the record starts inactive
	 * with flag N.
	 */
	StoreRecord(int value, String name, String title, int i) {
		this.recordId = value;
		this.name = name;
		this.title = title;
		this.value = i;
		active = 'N';

	}

	@Override
	public String toString() {
		return StringDecoder.decode("") + recordId + StringDecoder.decode("") + name + StringDecoder.decode("") + title + StringDecoder.decode("") + value;
	}
	public String getName() {
		return this.name;
		
	}
}
