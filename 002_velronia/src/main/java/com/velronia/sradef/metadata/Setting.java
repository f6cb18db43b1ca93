package com.velronia.sradef.metadata;

/** 
 * Holds a value and whether it is enabled or not.
 */
public class Setting {
	
	protected String value;
	protected boolean enabled;

	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
}
