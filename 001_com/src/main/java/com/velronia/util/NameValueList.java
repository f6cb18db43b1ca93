/*
 * Keeps name/value pairs in insertion order and allows duplicate names. Lookup by name is a linear
 * scan that returns the first match. Index reads return "" or null for positions out of range.
 */
package com.velronia.util;

import java.util.ArrayList;

public class NameValueList {

	ArrayList<NamedValue> entries;

	public void setValueAt (int index, Object value) {
		// Unlike getName and getValue, an out-of-range index here lets the
		// IndexOutOfBoundsException from ArrayList.get propagate.
		NamedValue nv = entries.get(index);
		if (nv != null) nv.setValue (value);
	}

	public int size () {
		return entries.size();
	}

	public Object getValueByName (String name) {

		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).getName().equals (name)) {
				return entries.get(i).getValue();
			}
		}
		return null;
	}

	public String getName (int i) {
		try {
			return entries.get(i).getName();
		} catch (IndexOutOfBoundsException e){}
		return "";
	}

	public NameValueList() {
		entries = new ArrayList<NamedValue>();
	}

	/**
	 * 
	 * @param estimatedSize
	 */
	public NameValueList(int estimatedSize) {
		entries = new ArrayList<NamedValue>(estimatedSize);
	}

	public void put (String name, Object value) {
		NamedValue nv = new NamedValue (name, value);
		entries.add (nv);
	}

	public Object getValue (int i) {
		try {
			return entries.get(i).getValue();
		} catch (IndexOutOfBoundsException e){}
		return null;
	}
}
