/*
 * Abstract base for a record held over a JDBC connection, with row count, position, ids, a label
 * and validity, modified and new-record flags; subclasses supply save, delete, refresh and exists.
 */
package com.velronia.sradef.db;

import java.sql.Connection;

public abstract class AbstractRecord {
	protected Connection connection;

	protected int rowCount;
	protected int position;

	protected boolean valid;
	protected boolean modified; // True if record was modified
	protected boolean newRecord;
	protected int	recordId;
	protected int keyId;

	protected String label;
	/**
	 * dbName, cachedValue and lookupKey are static, so one value is shared by all instances of
	 * every subclass.
	 */
	protected static String dbName = null;

	protected static String cachedValue = null;
	protected static String lookupKey = null;

	public abstract void save();
	
	public abstract void delete() throws Exception;
	
	public abstract boolean refresh() throws Exception;
	
	
	/**
	 * A record given a connection starts as not new, unmodified and not yet valid.
	 */
	public AbstractRecord(Connection connection){
		this.connection = connection;
		this.newRecord = false;
		this.modified = false;
		this.valid = false;
	}
	
	/**
	 * Without a connection the record counts as new.
	 */
	public AbstractRecord(){
		this.connection = null;
		this.newRecord = true;
		this.modified = false;
		this.valid = false;
	}
	
	public boolean isModified(){
		return this.modified;
	}
	
	public boolean isValid(){
		return this.valid;
	}
	
	public abstract boolean exists() throws Exception;
}
