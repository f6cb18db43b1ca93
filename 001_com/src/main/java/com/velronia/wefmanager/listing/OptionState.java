/*
 * Plain holder for an option's name and whether it is shown and enabled; both flags default to
 * false.
 */
package com.velronia.wefmanager.listing;

public class OptionState {

	private String name;
	private boolean visible;

	/* GETTERS and SETTERS */


	public String getName() {
		return name;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public boolean isVisible() {
		return visible;
	}



	/**
	 * Declared after the accessors but read and written by isEnabled and setEnabled.
	 */
	private boolean enabled;


}
