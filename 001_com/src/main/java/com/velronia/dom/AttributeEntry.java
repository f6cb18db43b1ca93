package com.velronia.dom;

/**
 * A known attribute: its name, the markup versions that have it and the kind of value it takes.
 */
public class AttributeEntry {

	private final String name;
	private final short versions;
	private final AttributeType type;
	private boolean enabled;
	private boolean locked;

	public AttributeEntry(String name, short versions, AttributeType type) {
		this.name = name;
		this.versions = versions;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public AttributeType getType() {
		return type;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
}
