/*
 * Extends Setting with a label, an integer rank, a count, active and flag switches and an optional
 * ResourceClassLoader target, all plain fields with no cross-checks; the value and enabled state
 * live in Setting.
 */
package com.velronia.sradef.metadata;

import com.velronia.classloading.ResourceClassLoader;

/**
 * A setting with a label, a rank, a count and flags.
 */
public class Detail extends Setting {

	private String label;

	/**
	 * The rank of the entry.
	 */
	private int rank;

	private boolean active;

	private int count;

	private boolean flag;
	
	/**
	 * May be <null>.
	 */
	private ResourceClassLoader target = null;
	
	public boolean isFlag() {
		return flag;
	}
	
	@Override
	public String getValue() {
		return value;
	}
	
	public void setTarget(ResourceClassLoader target) {
		this.target = target;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public int getRank() {
		return rank;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	@Override
	public void setValue(String value) {
		this.value = value;
	}
	
	public ResourceClassLoader getTarget() {
		return target;
	}
	
	/**
	 * Bad input never throws out of here: "12" sets rank to 12, while "abc" or null makes parseInt
	 * throw NumberFormatException and rank becomes 0, so 0 also stands for unparseable text.
	 */
	public void setRankFromString(String r) {
		try {
			rank = Integer.parseInt(r);
		} catch (NumberFormatException e) {
			rank = 0;
		}
	}
	/**
	 * Returns the label unchanged, so a Detail whose label was never set yields null here.
	 */
	@Override
	public String toString() {
		return label;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}
	
}
