/*
 * Holds a code, sequence, description and limit, each with a setter that also raises the modified
 * flag; clearModified resets that flag so callers can detect edits made since.
 */
package com.velronia.sradef.db;

import java.io.Serializable;

public class TrackedRecord2 implements Serializable, Cloneable {

	protected boolean modified = false;
	protected String code;
	protected Integer sequence;
	protected Integer position;
	protected String description;
	protected Integer limit;

	
	public TrackedRecord2() {
	}
	
	
	/**
	 * Object.clone gives a shallow copy, and the modified flag is copied too, so cloning an edited
	 * record yields one that also reports modified.
	 */
	@Override
    public Object clone()throws CloneNotSupportedException{
        return super.clone();
    }

	public boolean isModified() {
		return modified;
	}

	public String getDescription() {
		return description;
	}

	public Integer getLimit() {
		return limit;
	}

	/**
	 * Setters raise the flag without comparing old and new values, so setting a field to the value
	 * it already holds still marks the record modified.
	 */
	public void setSequence(Integer sequence) {
		this.sequence = sequence;
		modified = true;
	}

	public void setCode(String code) {
		this.code = code;
		modified = true;
	}

	public Integer getSequence() {
		return sequence;
	}

	public void clearModified() {
		modified = false;
	}

	public String getCode() {
		return code;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
		modified = true;
	}

	public void setDescription(String description) {
		this.description = description;
		modified = true;
	}
	
}
