/*
 * Holds a mutable name and value pair for package use.
 */
package com.velronia.util;

import unnamed.StringDecoder;

class NamedValue {

	private String name;

	private Object value;

	Object getValue() {
		return value;
	}

	void setName(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(StringDecoder.decode(""));
		// value.toString() is called directly, so toString needs a non-null value.
		return sb.append(name).append(StringDecoder.decode("")).append(value.toString()).toString();		
	}

	String getName() {
		return name;
	}

	void setValue(Object value) {
		this.value = value;
	}

	NamedValue(String name, Object value) {
		this.name = name;
		this.value = value;
	}

}
