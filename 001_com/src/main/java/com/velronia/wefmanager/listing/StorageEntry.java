/*
 * Base for named storage items with a size. Items sort largest first and are equal when their
 * names match; subclasses supply a location and an ItemKind.
 */
package com.velronia.wefmanager.listing;

import com.velronia.util.FileUtils2;
import com.velronia.wefmanager.recyclebin.ItemKind;

public abstract class StorageEntry implements Comparable<StorageEntry>{

	protected String name;
	protected long size;

	public String getName() {
		return name;
	}

	public abstract String getLocation();

	/**
	 * Adds to the current size, so a total can be built up in steps.
	 */
	public void addSize(long size) {
		this.size += size;
	}

	public StorageEntry(String name, long size) {
		super();
		this.name = name;
		this.size = size;
	}

	public long getSize() {
		return size;
	}


	/**
	 * Long.compare avoids the overflow that subtracting sizes could cause; sizes 10 and 30 sort as
	 * 30, 10.
	 */
	@Override
	public int compareTo(StorageEntry other) {
		// Descending by size: larger first
		return Long.compare(other.size, this.size);
	}

	public abstract ItemKind getDetails();

	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * hashCode and equals use only the name while compareTo uses the size, so the natural order is
	 * not consistent with equals.
	 */
	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof StorageEntry) {
			return this.name.equals(((StorageEntry) obj).name);
		} else {
			return false;
		}

	}


	/**
	 * Renaming changes hashCode, so an entry must not be renamed while it sits in a hash set or
	 * map.
	 */
	public void setName(String name) {
		this.name = name;
	}


	public String getFormattedSize() {
		return FileUtils2.formatSize(size);
	}


}
