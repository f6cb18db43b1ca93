/*
 * Holds the name and enabled flag shared by scan providers; subclasses such as IcapScanner set
 * both fields directly.
 */
package com.velronia.wefmanager.scanner;

public class ScanProviderBase {
	protected String name;
	protected boolean enabled;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getName3() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
