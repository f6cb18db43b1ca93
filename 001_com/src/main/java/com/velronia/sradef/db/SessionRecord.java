/*
 * Holds a revision, timestamp, owner and name, each with a setter that also raises the modified
 * flag, so callers can tell whether anything was set since clearModified last reset it.
 */
package com.velronia.sradef.db;

import java.io.Serializable;
import java.sql.Timestamp;

public class SessionRecord implements Serializable, Cloneable {

	protected boolean modified = false;
	protected Integer revision;
	protected Timestamp timestamp;
	protected String owner;
	protected String name;
	protected Integer slot;

	public SessionRecord() {
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
		modified = true;
	}

	public Integer getRevision() {
		return revision;
	}

	/**
	 * Object.clone makes a shallow copy: the copy shares this object's Timestamp instance and
	 * keeps its current modified flag.
	 */
	@Override
    public Object clone()throws CloneNotSupportedException{
        return super.clone();
    }

	public boolean isModified() {
		return modified;
	}

	public String getName() {
		return name;
	}

	public void setOwner(String owner) {
		this.owner = owner;
		modified = true;
	}

	public void setName(String nam) {
		this.name = nam;
		modified = true;
	}

	public String getOwner() {
		return owner;
	}

	/**
	 * Getters never change the flag, so after this call it stays false until a setter runs.
	 */
	public void clearModified() {
		modified = false;
	}

	public void setRevision(Integer rev) {
		this.revision = rev;
		modified = true;
	}
	
}
