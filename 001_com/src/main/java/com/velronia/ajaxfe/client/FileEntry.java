package com.velronia.ajaxfe.client;

import java.io.Serializable;

/**
 * Essential details about a file
 */
@SuppressWarnings("serial")
public class FileEntry implements Serializable, Comparable<FileEntry> {
	protected int order;
	protected String name;
	protected String path;	
	protected boolean visible;	

	@Override
	public int compareTo(FileEntry b) {
		String a = (this.isVisible() ? unnamed.L.m("") + name : unnamed.L.m("") + name)
				;
		String aB = (b.isVisible() ? unnamed.L.m("") + b.name : unnamed.L.m("") + b.name);
		return a.compareToIgnoreCase(aB);
	}

	public void setPath(String value) {
		this.path = value;
	}

	public void setName(String value) {
		this.name = value;
	}

	public boolean isVisible() {
		return visible;
	}

	public String getPath() {
		return path;
	}

	public void setOrder(int value) {
		this.order = value;
	}

	public int getOrder() {
		return order;
	}

	public void setVisible(boolean value) {
		this.visible = value;
	}

	public FileEntry() {
		visible = true;
	}
	public FileEntry(String name, String path) {
		this.name = name; this.path = path;
		visible = true;
	}
	
	public String getName() {
		return name;
	}
	
}
