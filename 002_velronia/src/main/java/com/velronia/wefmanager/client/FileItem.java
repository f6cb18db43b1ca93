/*
 * Mutable holder for one table item: a name, a path, an int of flag bits, and a selected mark that
 * starts false.
 */
package com.velronia.wefmanager.client;

public class FileItem {

	private String name;
	private String path;
	/**
	 * ItemTableCellRenderer tests bit 1 and bit 2 of this value to choose the text colour.
	 */
	private int flags;
	private boolean selected;
	
	
	public boolean isSelected() {
		return selected;
	}
	public void setFlags(int flags) {
		this.flags = flags;
	}

	public String getPath() {	
		return path;
	}
	public String getName() {	
		return name;
	}
	public FileItem(String name, String path, int flags) {
		this.name = name;
		this.path = path;
		this.flags = flags;
		this.selected = false;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getFlags() {
		return flags;
	}
	public void setPath(String path) {
		this.path = path;
	}
	
}
