/*
 * Immutable pair of name and value strings, either of which may be null.
 */
package com.velronia.letsencrypt;

public class NameValuePair {
	private String name;
	private String value;
	
	public String getName() {
		return name;
	}
	public String getValue() {
		return value;
	}
	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

}
