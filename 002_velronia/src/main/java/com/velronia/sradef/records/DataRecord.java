/*
 * Mutable, serializable holder for a data entry's title, code, note, creation timestamp and
 * integer counters; each setter also sets the changed flag, which stays set until clearChanged
 * resets it.
 */
package com.velronia.sradef.records;

import java.io.Serializable;
import java.sql.Timestamp;

public class DataRecord implements Serializable, Cloneable {
	protected String title;
	protected String code;
	protected String note;
	/**
	 * Raised by every setter whether or not the value differs; nothing here compares the old and
	 * new values.
	 */
	protected boolean changed;
	protected Timestamp createdAt;
	protected Integer sequence;
	protected Integer count;
	protected Integer limit;

	public String getNote() {return this.note;}
	public void setNote( final String val ) {this.note = val; this.changed = true;}

	public String getCode() {return this.code;}
	public Integer getCount() {return this.count;}
	public void clearChanged() {this.changed = false;}
	public Integer getLimit() {return this.limit;}
	public Timestamp getCreatedAt() {return this.createdAt;}
	public boolean isChanged() {return this.changed;}
	public String getTitle() {return this.title;}
	public void setCount( final Integer val ) {this.count = val; this.changed = true;}

	/**
	 * Shallow field copy through Object.clone; the Timestamp object is shared, so changing it
	 * through one copy shows in the other.
	 */
	public Object clone() throws CloneNotSupportedException {return super.clone();}

	public void setTitle( final String val ) {this.title = val; this.changed = true;}
	public void setLimit( final Integer val ) {this.limit = val; this.changed = true;}
	public void setCode( final String val ) {this.code = val; this.changed = true;}
	public void setCreatedAt( final Timestamp val ) {this.createdAt = val; this.changed = true;}
}
