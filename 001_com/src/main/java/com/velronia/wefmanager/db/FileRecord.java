/*
 * A serializable bean holding one record's values, with a dirty flag. Each setter stores its value
 * and sets modified to true, even when the new value equals the old one. clearModified is the only
 * way the flag goes back to false. clone gives a shallow copy through Object.clone.
 */
package com.velronia.wefmanager.db;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Implementing Cloneable is what lets super.clone() below succeed instead of throwing
 * CloneNotSupportedException.
 */
public class FileRecord implements Serializable, Cloneable {
	protected String label;
	protected Integer size;
	protected Integer sequence;
	protected String note;
	protected String host;
	protected Timestamp updatedAt;
	protected String owner;
	protected String path;
	protected String location;
	protected String alias;
	protected String comment;
	protected Integer revision;
	protected String kind;
	protected String detail;
	protected Integer rowId;
	protected String title;
	protected Integer priority;
	protected String region;
	protected String description;
	protected String summary;
	protected String code;
	/**
	 * It starts false and becomes true on the first setter call. For example, calling setNote with
	 * the note already held still marks the record as modified.
	 */
	protected boolean modified = false;	// If any of the setters are involved,
	// then this flag is set to true. This
	// can be used to see if an update is
	// needed

	public Integer getSize() {
		return this.size;
	}

	public String getAlias() {
		return this.alias;
	}

	public String getOwner() {
		return this.owner;
	}

	public String getTitle() {
		return this.title;
	}

	public String getNote() {
		return this.note;
	}

	public String getComment() {
		return this.comment;
	}

	public Integer getPriority() {
		return this.priority;
	}

	public String getPath() {
		return this.path;
	}

	public String getLocation() {
		return this.location;
	}

	public String getRegion() {
		return this.region;
	}

	public String getDetail() {
		return this.detail;
	}

	public String getSummary() {
		return this.summary;
	}

	public String getKind() {
		return this.kind;
	}

	public String getHost() {
		return this.host;
	}

	public String getCode() {
		return this.code;
	}

	public Integer getRevision() {
		return this.revision;
	}

	public String getDescription() {
		return this.description;
	}

	public String getLabel() {
		return this.label;
	}

	public Timestamp getUpdatedAt() {
		return this.updatedAt;
	}

	public Integer getRowId() {
		return this.rowId;
	}

	/**
	 * This reports only whether a setter ran since construction or the last clearModified; it does
	 * not compare field values.
	 */
	public boolean isModified() {
		return this.modified;
	}

	public void setNote(String s) {
		this.note = s;
		this.modified = true;
	}

	public void setSummary(String s) {
		this.summary = s;
		this.modified = true;
	}

	/**
	 * This resets only the flag and leaves every field as it is, so a later setter call marks the
	 * record again.
	 */
	public void clearModified() {
		this.modified = false;
	}

	public void setOwner(String s) {
		this.owner = s;
		this.modified = true;
	}

	/**
	 * The Timestamp is stored by reference, not copied.
	 */
	public void setUpdatedAt(Timestamp t) {
		this.updatedAt = t;
		this.modified = true;
	}

	public void setRegion(String s) {
		this.region = s;
		this.modified = true;
	}

	public void setComment(String s) {
		this.comment = s;
		this.modified = true;
	}

	public void setTitle(String s) {
		this.title = s;
		this.modified = true;
	}

	public void setPriority(Integer n) {
		this.priority = n;
		this.modified = true;
	}

	public void setLocation(String s) {
		this.location = s;
		this.modified = true;
	}

	public void setKind(String k) {
		this.kind = k;
		this.modified = true;
	}

	public void setSize(Integer s) {
		this.size = s;
		this.modified = true;
	}

	public void setDescription(String s) {
		this.description = s;
		this.modified = true;
	}

	public void setHost(String h) {
		this.host = h;
		this.modified = true;
	}

	public void setCode(String code) {
		this.code = code;
		this.modified = true;
	}

	public void setRevision(Integer r) {
		this.revision = r;
		this.modified = true;
	}

	public void setAlias(String alias) {
		this.alias = alias;
		this.modified = true;
	}

	public void setLabel(String label) {
		this.label = label;
		this.modified = true;
	}

	public void setDetail(String detail) {
		this.detail = detail;
		this.modified = true;
	}

	/**
	 * The row id counts as a change like any other field, so setting it also marks the record
	 * modified.
	 */
	public void setRowId(Integer rowId) {
		this.rowId = rowId;
		this.modified = true;
	}

	public void setPath(String path) {
		this.path = path;
		this.modified = true;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies field references, so the copy shares the same Timestamp instance. It
		// also keeps the current modified flag.
		return super.clone();
	}
}
