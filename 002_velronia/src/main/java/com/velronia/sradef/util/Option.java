/*
 * Plain mutable holder for a named option: a name, a string value and an enabled flag, with no
 * checks in any setter; enabled starts false.
 */
package com.velronia.sradef.util;

public class Option {
	private boolean enabled;
	private String name;
	private String value;
	
	public boolean isEnabled() {
		return enabled;
	}
	public void setValue(String s) {
		this.value = s;
	}
	public String getName() {
		return name;
	}
	public String getValue() {
		return value;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public void setName(String name) {
		this.name = name;
	}
}
