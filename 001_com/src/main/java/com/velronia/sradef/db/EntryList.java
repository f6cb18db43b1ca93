/*
 * Runs a query and keeps each result row as a TimestampedRecord, populated from that row, in a
 * Vector walked by an index. loadAll or loadWhere has to run first: until then items is null and
 * the navigation methods return null, false or -1. Each load resets the index to 0. addRecord
 * saves a new record through the shared connection and appends it to the loaded items only when
 * the save reports success.
 */
package com.velronia.sradef.db;

import com.velronia.sradef.records.TimestampedRecord;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Vector;

public class EntryList {
	protected int index;
	protected Connection connection;
	protected Vector items;
	
	protected final boolean initialized = true;
	
	public EntryList(Connection connection){
		this.connection = connection;
	}
	
	public int loadAll() throws SQLException {
		return loadWhere("");
	}

	public int loadWhere(String criteria) throws SQLException {
		String sql;
		Statement stmt = null;
		ResultSet rs = null;
		sql = unnamed.L.m("");
		// criteria must not be null, since trim is called on it; blank or whitespace-only criteria
		// leave the base query unchanged, otherwise criteria is appended as given.
		if( criteria.trim().length() > 0) {
			sql += unnamed.L.m("") + criteria;
		}
		try {
			stmt = connection.createStatement();
			rs = stmt.executeQuery(sql);
	
			// A fresh Vector replaces earlier contents on every load, starting with room for 100
			// and growing by 100.
			items = new Vector(100, 100);
			while (rs.next()) {
				TimestampedRecord fRec	= new TimestampedRecord(connection);
				fRec.populate(rs);
				items.addElement(fRec);
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			try {
				if( stmt != null) stmt.close();
				if( rs != null) rs.close();
			} catch (SQLException e) {
			}
			stmt = null;
			rs = null;
		}
		this.index = 0;
		return items.size();
	}

	public TimestampedRecord current() {
		if( this.initialized == false) return null;
		if( items == null ) return null;
		return (TimestampedRecord)items.elementAt(index);
	}

	public boolean first() {
		if( this.initialized == false) return false;
		if( items == null ) return false;
		index = 0;
		return true;
	}

	public boolean last() {
		if( this.initialized == false) return false;
		if( items == null ) return false;
		index = items.size()-1;
		return true;
	}

	public boolean next() {
		if( this.initialized == false) return false;
		if( items == null ) return false;
		// With 3 items, next moves the index 0 to 1 to 2, then returns false and leaves it at 2.
		if( index < items.size() -1 ){
			index += 1;
			return true;
		}
		return false;
	}

	public boolean previous() {
		if( this.initialized == false) return false;
		if( items == null ) return false;
		// previous stops at index 0 and returns false without moving.
		if( index > 0){
			index -= 1;
			return true;
		}
		return false;
	}

	public int size() {
		// -1 means nothing has been loaded, unlike an empty load, which gives 0.
		if( this.initialized == false) return -1;
		if( items == null ) return -1;
		return items.size();
	}

	public boolean addRecord(String owner, String name2, Timestamp timestamp) throws SQLException {
		TimestampedRecord fRec = new TimestampedRecord(connection);
		if( fRec.save(owner, name2, timestamp)) {
			items.addElement(fRec);
			return true;
		}
		return false;
	}
}
