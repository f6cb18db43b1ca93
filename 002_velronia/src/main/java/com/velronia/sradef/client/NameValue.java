/*
 * Holds a mutable pair of strings, a name and a value, set together by the constructor and read or
 * replaced individually.
 */
package com.velronia.sradef.client;

public class NameValue {

	private String name;
	private String value; 

	public NameValue(String name, String value) {
		super();
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

 	
	
}
