/*
 * Shared base holding an enabled flag and a label for metadata entries.
 */
package com.velronia.sradef.metadata;

public class BaseEntry {

	/**
	 * Starts false until setEnabled is called.
	 */
	protected boolean enabled;
	protected String label;
	
	public BaseEntry() {
		
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getLabel() {
		return this.label;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
