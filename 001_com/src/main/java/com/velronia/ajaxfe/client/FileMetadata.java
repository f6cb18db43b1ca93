/*
 * Carries the name, path, folder flag, size and modification time of one file or folder as a
 * serializable value, with no defaults beyond Java's zero, false and null.
 */
package com.velronia.ajaxfe.client;

import java.io.Serializable;

/**
 * Metadata about a file of folder
 */
public class FileMetadata implements Serializable  {
	private String name;
	private String path;
	private boolean folder;
	private long size;
	/**
	 * Stored as a raw long, with no unit conversion here.
	 */
	private long modifiedTime;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public void setModifiedTime(long value) {
		this.modifiedTime = value;
	}
	
	public void setFolder(boolean value) {
		this.folder = value;
	}
	
	public boolean isFolder() {
		return folder;
	}
	
	public long getSize() {
		return size;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public String getPath() {
		return path;
	}
	
	public long getModifiedTime() {
		return modifiedTime;
	}
}
