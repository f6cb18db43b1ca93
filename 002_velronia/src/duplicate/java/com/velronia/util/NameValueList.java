/*
 * Keeps an ordered list of name/value pairs in an ArrayList and reads or writes them either by
 * position or by name. Lookup by name is a linear scan in insertion order that stops at the first
 * equal key, so duplicate names are allowed but only the earliest one is found. The index getters
 * turn an out-of-range index into null or an empty name, while setValue lets the exception
 * through.
 */
package com.velronia.util;

import java.util.ArrayList;

public class NameValueList {
	ArrayList<NameValuePair> entries;

	public void add(String name, Object value) {
		NameValuePair entry = new NameValuePair(name, value);
		entries.add(entry);
	}

	/**
	 * An index outside 0..size()-1 gives null, the same result as a stored null value.
	 */
	public Object getValue(int index) {
		try {
			NameValuePair entry = entries.get(index);
			return entry.getValue();
		}
		catch (IndexOutOfBoundsException ioobe) {
			return null;
		}
	}

	/**
	 * With two pairs named "a", the value added first is returned.
	 */
	public Object getValue(String name) {
		for (int i = 0; i < this.entries.size(); i++) {
			NameValuePair entry = this.entries.get(i);
			if (entry.getKey().equals(name)) {
				return entry.getValue();
			}
		}

		return null;
	}

	public void setValue(int index, Object value) {
		NameValuePair nvpair = this.entries.get(index);
		if (nvpair != null) {
			nvpair.setValue(value);
		}
	}

	public int size() {
		return this.entries.size();
	}

	public String getName(int index) {
		try {
			NameValuePair entry = entries.get(index);
			return entry.getKey();
		}
		catch (IndexOutOfBoundsException ioobe) {
			return "";
		}
	}

	/**
	 * eCount only presizes the backing list; the list still starts with no entries.
	 */
	public NameValueList(int eCount) {
		entries = new ArrayList<NameValuePair>(eCount);
	}

	public NameValueList() {
		this.entries = new ArrayList<NameValuePair>();
	}

}
