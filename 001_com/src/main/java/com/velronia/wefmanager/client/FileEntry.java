/*
 * Holds one remote file or folder entry: name, owner, group, path, numeric size and access, a
 * folder flag, plus table state such as selection, row index, hidden flag and display strings.
 * XmlResponse fills the parsed fields; callers set the rest.
 */
package com.velronia.wefmanager.client;

import unnamed.StringDecoder;

public class FileEntry {
	private String name, owner, group, path;
	public static final String FOLDER = "Folder";
	private long size;
	private int access;
	private boolean folder;
	
	
	public String getGroup() {
		return group;
	}
	public boolean isFolder() {
		return folder;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setAccess(int access) {
		this.access = access;
	}
	public String getPath() {
		return path;
	}
	public long getSize() {
		return size;
	}
	public void setFolder(boolean folder) {
		this.folder = folder;
	}
	public String getName() {
		return name;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public int getAccess() {
		return access;
	}
	public String getOwner() {
		return owner;
	}
	
	/**
	 * Path "/home/a/x.txt" with prefix "/home/a" gives "/x.txt"; a null path, or one not starting
	 * with prefix, returns prefix itself.
	 */
	public String stripPrefix(String prefix) {
		if (path != null && path.startsWith(prefix))
			return path.substring(prefix.length());
		return prefix;
	}
	
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public void setGroup(String group) {
		this.group = group;
	}
	
	/**
	 * Folders give FOLDER; otherwise the text after the last dot plus a decoded suffix, so
	 * "a.tar.gz" yields "gz" with that suffix, and a name without a dot gets a decoded default.
	 */
	public String getType() {
		if (folder)
			return FOLDER;
		int x;
		if (name != null && (x = name.lastIndexOf('.')) >= 0)
			return name.substring(x+1) + StringDecoder.decode("");
		return StringDecoder.decode("");
	}
	public void setName(String name) {
		this.name = name;
	}
	
	private String type, modified;
	private int rowIndex;
	private boolean selected, hidden;

	public boolean isSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }
	public void setRowIndex(int index) { rowIndex = index; }
	public int getRowIndex() { return rowIndex; }
	public String getTypeName() { return type; }
	public void setTypeName(String s) { type = s; }
	public void setLastModified(String s) { modified = s; }
	public String getLastModified() { return modified; }
	public boolean isHidden() { return hidden; }
	public void setHidden(boolean hidden) { this.hidden = hidden; }

	// the size as text, as the 002 copy held it (OptionsDialog)
	private String sizeText;
	/**
	 * Stores only the display text; the numeric size from setSize(long) is left unchanged.
	 */
	public void setSize(String size) { sizeText = size; }
	public String getSizeText() { return sizeText; }
}
