/*
 * Abstract base for records bound to an optional JDBC Connection. Subclasses supply save, refresh,
 * clear and remove, while the base tracks open, dirty and read-only state.
 */
package com.velronia.sradef.records;

import java.sql.Connection;

public abstract class AbstractRecord {
	/**
	 * Static, so one value is shared by every record instance and subclass, as are lastSavedKey
	 * and defaultSchema.
	 */
	protected static String tableName = null;
	protected int rowLimit;
	protected int columnCount;
	protected int version;
	protected static String lastSavedKey = null; 
	protected Connection connection = null;
	protected boolean closed;
	protected boolean dirty;
	protected int offset;
	protected String recordKey;
	protected boolean readOnly;
	protected static String defaultSchema = null;
	/**
	 * With no connection the record starts out closed.
	 */
	public AbstractRecord() {
		connection = null;
		closed = true;
		dirty = false;
		readOnly = false;
	}
	
	/**
	 * A record built with a connection starts open, clean and writable.
	 */
	public AbstractRecord(Connection connection) {
		this.connection = connection;
		closed = false;
		dirty = false;
		readOnly = false;
	}

	public abstract boolean save() throws Exception;
	public abstract void refresh() throws Exception;
	public abstract void clear();
	public abstract boolean remove() throws Exception;

	public boolean isDirty() {
		return dirty;
	}
	
	public boolean isReadOnly() {
		return readOnly;
	}
}
