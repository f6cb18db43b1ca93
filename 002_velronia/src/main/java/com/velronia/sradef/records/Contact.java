/*
 * Holds contact details as a serializable, cloneable bean. Every setter marks the object dirty, so
 * isDirty tells whether any field was set since the last clearDirty call. The flag starts false
 * and only clearDirty resets it.
 */
package com.velronia.sradef.records;

import java.io.Serializable;
import java.sql.Timestamp;

public class Contact implements Serializable, Cloneable {

	/**
	 * Set by every setter even when the new value equals the old one.
	 */
	protected boolean dirty = false;
	protected String key;
	protected String name;
	protected String nickname;
	protected String email;
	protected String phone;
	protected Timestamp lastSeen;
	protected Timestamp createdAt;
	protected String address;
	protected String description;

	public void clearDirty() {
		this.dirty = false;
	}

	public boolean isDirty() {
		return this.dirty;
	}

	public void setKey(String key) {
		this.key = key;
		this.dirty = true;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Object.clone makes a shallow copy: the copy shares the same mutable Timestamp instances and
	 * carries over the current dirty flag.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public void setName(String name) {
		this.name = name;
		this.dirty = true;
	}

	public String getName() {
		return name;
	}

	public void setEmail(String email) {
		this.email = email;
		this.dirty = true;
	}

	public String getEmail() {
		return email;
	}

	public void setLastSeen(Timestamp lastSeen) {
		this.lastSeen = lastSeen;
		this.dirty = true;
	}

	public Timestamp getLastSeen() {
		return lastSeen;
	}

	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
		this.dirty = true;
	}

	public Timestamp getCreatedAt() {
		return createdAt;
	}

	public void setDescription(String description) {
		this.description = description;
		this.dirty = true;
	}

	public String getDescription() {
		return description;
	}

	public void setAddress(String addr) {
		this.address = addr;
		this.dirty = true;
	}

	public String getAddress() {
		return address;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
		this.dirty = true;
	}

	public String getNickname() {
		return nickname;
	}

}
