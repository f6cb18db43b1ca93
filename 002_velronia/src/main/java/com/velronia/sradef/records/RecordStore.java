/*
 * Persists one table row through JDBC. The inherited title, text and timestamp are written by
 * insert or update, read back by load through populate, and removed by delete using the key held
 * in version. Each SQL string is built on first use by its build method from decoded fragments,
 * then cached in a field for this instance. An instance made without a connection is offline, so
 * load, insert, update and delete return false without touching the database. After each
 * successful load, insert or update, dirty is cleared and dirty2 set; delete clears dirty2.
 */
package com.velronia.sradef.records;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import unnamed.StringCodec;

public class RecordStore extends RecordData {
    /**
     * Cached SELECT text, built on the first load and reused by later calls on this instance.
     */
    protected String selectSql = null;
    /**
     * True only after the no-argument constructor; load, insert, update and delete each check it
     * first and return false without any database work.
     */
    protected boolean offline;
    /**
     * Set true after a successful load, insert or update, and false after delete or a failed load.
     */
    protected boolean dirty2;
    protected String updateSql;
    protected String deleteSql;
    /**
     * Supplied by the caller; insert changes its auto-commit mode, but nothing here ever closes
     * it.
     */
    protected Connection connection;
    protected String insertSql = null;

    /**
     * Overwrites the inherited title, text and timestamp, then stores them as a new row through
     * insert and returns its result: false when offline or without a connection, true once the row
     * is committed.
     */
    public boolean save(String carTitle,String carText,Timestamp carTimestamp) throws SQLException {
       
    this.title = carTitle;       
    this.text = carText;     
    this.timestamp = carTimestamp;      
    	
    boolean carDirty2 = this.insert();        
        
    return carDirty2;        
    }
    
    	/**
    	 * Builds the INSERT text from three decoded fragments; insert binds title, text and
    	 * timestamp to parameters 1 to 3 in that order.
    	 */
    	protected String buildInsertSql() {
        String s;
   StringBuffer sqlBuffer=new StringBuffer((int)512);
             sqlBuffer.append(StringCodec.decode(""));
    	     sqlBuffer.append(StringCodec.decode(""));
    	     sqlBuffer.append(StringCodec.decode(""));
    	     s=((sqlBuffer.toString()));
    	return s;
    	}
    	
    	/**
    	 * Offline instance: with no connection, the database methods return false and leave the
    	 * fields unchanged.
    	 */
    	public RecordStore() {
        this.updateSql = null;
        this.deleteSql = null;
        this.connection = null;
        this.offline = true;
        this.dirty = false;
        this.dirty2 = false;
    	}

    	 /**
    	  * Online instance bound to conn; a null conn still leaves offline false, but each
    	  * database method then returns false at its connection check.
    	  */
    	 public RecordStore(Connection conn) {
        this.updateSql = null;
        this.deleteSql = null;
        this.connection = conn;
        this.offline = false;
        this.dirty = false;
        this.dirty2 = false;
    	 }

    	 public boolean load(Integer keyId) throws SQLException {
        if (this.offline) {
            return false;
        }
        boolean res = false;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        if (this.connection == null) {
            return false;
        }
       // Built lazily and cached, so buildSelectSql runs at most once per instance.
       if (this.selectSql == null) {
       	this.selectSql = buildSelectSql();
        }
        try {
            try {
                stmt = this.connection.prepareStatement(this.selectSql);
                // The key is parameter 1; a null key is bound as SQL NULL of type
                // java.sql.Types.INTEGER (4).
                if (keyId == null) {
                    stmt.setNull(1, 4);
                }
                else {
                    stmt.setInt(1, keyId.intValue());
                }
                rs = stmt.executeQuery();
                // Only the first row is read; populate copies its columns into the fields, and
                // load will then report true.
                if (rs.next()) {
                    this.populate(rs);
                    res = true;
                }
            }
            finally {
                    // Errors while closing are swallowed, so they cannot replace the query's
                    // outcome or an exception already being thrown.
                    try {
                        if (rs != null) {
                            rs.close();
                        }
                        if (stmt != null) {
                            stmt.close();
                        }
                    }
                    catch (SQLException ex) {}
            }
        }
        catch (SQLException e) {
            // A failed query clears both flags before it is rethrown, leaving both false.
            this.dirty2 = false;
            this.dirty = false;
            throw e;
        }
        // Also reached when no row matched: res stays false, yet dirty2 becomes true and dirty
        // false.
        this.dirty2 = true;
        this.dirty = false;
        return res;
    	 }
    	 
    	 @Override
    	 public boolean isDirty() {
    	        return this.dirty;
    	    }
    	 	/**
    	 	 * Builds the SELECT text from three decoded fragments; load binds exactly one
    	 	 * parameter, the integer key.
    	 	 */
    	 	protected String buildSelectSql() {
    	 		String s;
    	        StringBuffer sqlBuffer = new StringBuffer(512);
    	        sqlBuffer.append(StringCodec.decode(""));
    	         sqlBuffer.append(StringCodec.decode(""));
    	         sqlBuffer.append(StringCodec.decode(""));
    	          s=((sqlBuffer.toString()));
    	         return s;
    	        }

    	    /**
    	     * Deletes by the key in version, bound as parameter 1 (SQL NULL of INTEGER type when
    	     * version is null); returns true once the statement runs, whether or not any row was
    	     * affected.
    	     */
    	    public boolean delete() throws SQLException {
    	        if (this.offline) {
    	            return false;
    	        }
    	        PreparedStatement stmt = null;
    	        if (this.connection == null) {
    	            return false;
    	        }
    	        if (this.deleteSql == null) {
    	            this.deleteSql = this.buildDeleteSql();
    	        }
    	        try {
    	            try {
    	                stmt = this.connection.prepareStatement(this.deleteSql);
    	                if (this.version == null) {
    	                    stmt.setNull(1, 4);
    	                }
    	                else {
    	                    stmt.setInt(1, this.version);
    	                }
    	                stmt.executeUpdate();
    	                stmt.close();
    	                // Only dirty2 is cleared here; dirty and the field values stay as they
    	                // were.
    	                this.dirty2 = false;
    	            }
    	            finally {
    	                    try {
    	                        if (stmt != null) {
    	                            stmt.close();
    	                        }
    	                    }
    	                    catch (SQLException ex) {}
    	            }
    	        }
    	        catch (SQLException e) {
    	            throw e;
    	        }
    	        return true;
    	    }

    	    /**
    	     * Reports dirty2 only; the inherited dirty flag is read through isDirty.
    	     */
    	    public boolean isDirty2() {
    	        return this.dirty2;
    	    }
    	    
    	    /**
    	     * Builds the UPDATE text from three decoded fragments; update binds title, text,
    	     * timestamp and then the key as parameters 1 to 4.
    	     */
    	    protected String buildUpdateSql() {
    	    	String s;
    	        StringBuffer sqlBuffer = new StringBuffer(512);
    	        sqlBuffer.append(StringCodec.decode(""));
    	         sqlBuffer.append(StringCodec.decode(""));
    	         sqlBuffer.append(StringCodec.decode(""));
    	         s=(sqlBuffer.toString());
    	         return s;
    	    }
    	     
    	    /**
    	     * Builds the DELETE text from two decoded fragments; delete binds only the key, as
    	     * parameter 1.
    	     */
    	    protected String buildDeleteSql() {
    	    	String s;
    	        StringBuffer sqlBuffer = new StringBuffer(512);
    	        sqlBuffer.append(StringCodec.decode(""));
    	         sqlBuffer.append(StringCodec.decode(""));
    	         s=(sqlBuffer.toString());
    	         return s;
    	    }
    	    
    	    /**
    	     * Inserts the current title, text and timestamp, then reads the new row's key back in
    	     * the same transaction on the same connection.
    	     */
    	    public boolean insert() throws SQLException {
    	        if (this.offline) {
    	            return false;
    	        }
    	        PreparedStatement stmt = null;
    	        if (this.connection == null) {
    	            return false;
    	        }
    	            try {
    	                // Auto-commit is switched off so the insert and the key query commit or
    	                // roll back together; both the success and the failure path set it back to
    	                // true.
    	                this.connection.setAutoCommit(false);
    	                if (this.insertSql == null) {
    	                    this.insertSql = this.buildInsertSql();
    	                }
    	                stmt = this.connection.prepareStatement(this.insertSql);
    	                // Nulls are bound with explicit JDBC types: java.sql.Types.VARCHAR (12)
    	                // for the two strings and TIMESTAMP (93) for the timestamp.
    	                if (this.title == null) {
    	                    stmt.setNull(1, 12);
    	                }
    	                else {
    	                    stmt.setString(1, this.title);
    	                }
    	                if (this.text == null) {
    	                	  stmt.setNull(2, 12);
    	                }
    	                else {
    	                	stmt.setString(2, this.text);
    	                }
    	                if (this.timestamp == null) {
    	                	  stmt.setNull(3, 93);
    	                }
    	                else {
    	                	stmt.setTimestamp(3, this.timestamp);
    	                }
    	                stmt.executeUpdate();
    	                stmt.close();
    	                this.dirty2 = true;
    	                this.dirty = false;
    	                // read back the key of the inserted row
    	                String sql = StringCodec.decode("");
    	                Statement st = this.connection.createStatement();
    	                ResultSet rs = st.executeQuery(sql);
    	                if (rs.next()) {
    	                    this.version = new Integer(rs.getInt(1));
    	                }
    	                rs.close();
    	                st.close();
    	                // id mirrors version, so later update and delete calls use the key of the
    	                // row just inserted.
    	                this.id = this.version;
    	                this.connection.commit();
    	                this.connection.setAutoCommit(true);
    	            }
    	            catch (SQLException e) {
    	                // An SQLException from binding, executing, reading the key or committing
    	                // rolls back the whole insert before it is rethrown.
    	                this.connection.rollback();
    	                this.connection.setAutoCommit(true);
    	                throw e;
    	            }
    	            finally {
    	                    try {
    	                        if (stmt != null) {
    	                            stmt.close();
    	                        }
    	                    }
    	                    catch (SQLException ex) {}
    	            }
    	        return true;
    	    }
    	    /**
    	     * Rewrites the row with the current title, text and timestamp under the key bound as
    	     * parameter 4; runs in the connection's current auto-commit mode and returns true once
    	     * the statement executes, whether or not a row matched.
    	     */
    	    public boolean update() throws SQLException {
    	        if (this.offline) {
    	            return false;
    	        }
    	        PreparedStatement stmt = null;
    	        if (this.connection == null) {
    	            return false;
    	        }
    	        if (this.updateSql == null) {
    	            this.updateSql = this.buildUpdateSql();
    	        }
    	        try {
    	            try {
    	                stmt = this.connection.prepareStatement(this.updateSql);
    	                if (this.title == null) {
    	                    stmt.setNull(1, 12);
    	                }
    	                else {
    	                    stmt.setString(1, this.title);
    	                }
    	                if (this.text == null) {
    	                	  stmt.setNull(2, 12);
    	                }
    	                else {
    	                	stmt.setString(2, this.text);
    	                }
    	                if (this.timestamp == null) {
    	                	  stmt.setNull(3, 93);
    	                }
    	                else {
    	                	stmt.setTimestamp(3, this.timestamp);
    	                }
    	                // A null version binds SQL NULL; otherwise the value is taken from id,
    	                // which insert, populate and this method set equal to version.
    	                if (this.version == null) {
    	                    stmt.setNull(4, 4);
    	                }
    	                else {
    	                    stmt.setInt(4, this.id);
    	                }
    	                stmt.executeUpdate();
    	                stmt.close();
    	            }
    	            finally {
    	                    try {
    	                        if (stmt != null) {
    	                            stmt.close();
    	                        }
    	                    }
    	                    catch (SQLException ex) {}
    	            }
    	        }
    	        catch (SQLException e) {
    	            throw e;
    	        }
    	        // Reached only on success: id is resynced to version, dirty is cleared and dirty2
    	        // set; a failure is rethrown before these lines and leaves all three unchanged.
    	        this.id = this.version;
    	        this.dirty2 = true;
    	        this.dirty = false;
    	        return true;
    	    }
    	    
    /**
     * Copies one result-set row into the fields by column name, putting the key into both version
     * and id; getInt returns 0 for a SQL NULL key, so version then becomes 0 rather than null.
     */
    public void populate(ResultSet rs) throws SQLException {
    this.version = new Integer(rs.getInt(StringCodec.decode("")));
    this.id = this.version;
  
    this.title = rs.getString(StringCodec.decode(""));
    this.text = rs.getString(StringCodec.decode(""));
    this.timestamp = rs.getTimestamp(StringCodec.decode(""));
   	}


	}
