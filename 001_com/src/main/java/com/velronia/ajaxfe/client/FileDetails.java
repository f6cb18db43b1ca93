/*
 * Extends the basic file entry with the URL, type, size, modification time and entry count that a
 * listing needs. Its owner and title fields hide the private fields of the same names in
 * FileEntry, so these accessors never touch the parent's copies.
 */
package com.velronia.ajaxfe.client;

import java.io.Serializable;

/**
 * Details of a file
 *
 */
@SuppressWarnings("serial")
public  class FileDetails extends FileEntry implements Serializable {
	protected String url;
	protected String title;
	protected String typeName;
	protected String owner;
	protected long size;
	protected long modified;
	protected int entryCount;
	/**
	 * These are distinct bit values, so the two kinds can be tested or combined with bitwise
	 * operators.
	 */
	public static final int TYPE_FILE = 0x01;
	public static final int TYPE_FOLDER = 0x02;	

	public String getTypeName() {
		return typeName;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public void setModified(long modified) {
		this.modified = modified;
	}

	public long getSize() {
		return size;
	}

	public long getModified() {
		return modified;
	}

	public void setTitle(String value) {
		this.title = value;
	}

	public void setUrl(String value) {
		this.url = value;
	}

	public String getTitle() {
		// A missing title yields a fixed fallback text instead of null.
		if (title == null) {
			return unnamed.L.m("");
		}
		return title;
	}

	public void setTypeName(String value) {
		this.typeName = value;
	}

	public String getOwner() {
		return owner;
	}

	public void setEntryCount(int entryCount) {
		this.entryCount = entryCount;
	}
}
