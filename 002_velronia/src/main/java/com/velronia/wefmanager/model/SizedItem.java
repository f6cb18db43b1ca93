package com.velronia.wefmanager.model;

import com.velronia.util.FileUtils2;
import com.velronia.wefmanager.recycle.HandlerType;

/**
 * The base class for a file or directory entry.
 *
 */
abstract public class SizedItem implements Comparable<SizedItem> {
	protected String name;
	protected long size;
	
	/**
	 * @param name - The name of the item
	 * @param size - The size of the item
	 */
	public SizedItem(String name, long size) {
		this.name = name;
		this.size = size;
	}
	
	public void addSize(long separateItemSize) {
		size += separateItemSize;
	}
	
	@Override
	public int compareTo(SizedItem item) {
		return Long.compare(item.size, size);
	}

	public long getSize() {
		return size;
	}
	
	public void setSize(long size) {
		this.size = size;
	}
	
	/** 
	 * @return - The human readable size of the item
	 */
	public String getSizeText() {
		return FileUtils2.formatSize(size);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof SizedItem) {
			SizedItem item = (SizedItem) obj;
			return name.equals(item.name);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return name.hashCode();
	}
	
	abstract public String getPath();
	
	abstract public HandlerType getHandler();
}
