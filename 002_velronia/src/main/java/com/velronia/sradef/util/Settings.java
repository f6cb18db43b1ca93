/*
 * Process-wide holder of one string value; getInstance creates the single instance on its first
 * call and returns that same instance afterwards.
 */
package com.velronia.sradef.util;

public class Settings {
	private String value;
	
	private static Settings instance = null;
	private Settings() {}
	public String getValue() {
		return value;
	}
	
	public static Settings getInstance() {
		if (instance == null) {
			instance = new Settings();
		}
		return instance;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
