/*
 * Holds fixed facts about a node, namely its name, its node type and its owning AttributeType. It
 * also holds two flags, specified and changed, which start false and are the only state that can
 * be set after construction.
 */
package com.velronia.dom;

/**
 * This class captures additional information about a node.
 */
public class NodeInfo {
	private String name;
	private short type;
	private boolean specified;
	private AttributeType owner;
	private boolean changed;

	public short getType() {
		return type;
	}
	public boolean isChanged() {
		return changed;
	}
	public boolean isSpecified() {
		return specified;
	}

	public void setChanged(boolean b) {
		changed = b;
	}

	public String getName() {
		return name;
	}

	public void setSpecified(boolean b) {
		specified = b;
	}

	public AttributeType getOwner() {
		return owner;
	}

	public NodeInfo(String localName, short nodeType, AttributeType doc) {
		this.name = localName;
		this.type = nodeType;
		this.owner = doc;
	}
}
