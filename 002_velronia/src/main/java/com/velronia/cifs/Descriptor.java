/*
 * Holds a mutable record of a name, title, count and path; only the name is set by the
 * constructor, so the title and path stay null and the count stays zero until their setters run.
 */
package com.velronia.cifs;

public class Descriptor {
	private String name;
	private String title;
	private int count;
	private String path;

	public static final int LIMIT = 1222;

	public void setName(String name) {
		this.name = name;
	}
	
	public void setCount(int count) {
		this.count = count;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getName() {
		return name;
	}
	
	public Descriptor(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public String getTitle() {
		return title;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	public String getPath() {
		return path;
	}
}
