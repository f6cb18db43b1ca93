/*
 * Keeps the rows of a query as RegistrationRecord objects in a Vector and walks them with a
 * cursor. loadAll or loadWhere must be called before navigation; until then items is null, so
 * current returns null, the moves return false and size returns -1. A load builds each record on
 * the shared connection, fills it from its row and resets the cursor to 0. addRecord sets values
 * on a new record, and adds it to the loaded items only if that call returns true.
 */
package com.velronia.sradef.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Vector;

public class RecordList {
	protected int cursor; // Cursor to keep track of the item being processed
	protected Vector items;
	protected Connection connection;

	protected final boolean initialized = true;
	
	public RecordList(Connection connection){
		this.connection = connection;
	}
	
	/**
	 * The new record shares this list's connection; if setValues returns false, nothing is added.
	 */
	public boolean addRecord(String id, String owner, String question, Integer saved, Timestamp timestamp) throws SQLException {
		RegistrationRecord fRec = new RegistrationRecord(connection);
		if( fRec.setValues(id, owner, question, saved, timestamp)) {
			items.addElement(fRec);
			return true;
		}
		return false;
	}

	public int loadAll() throws SQLException {
		return loadWhere("");
	}

	public int loadWhere(String criteria) throws SQLException {
		String sql;
		Statement stmt = null;
		ResultSet rs = null;
		sql = unnamed.L.m("");
		// Whitespace-only criteria are ignored; other criteria are appended as given after a fixed
		// fragment, and a null value fails on trim.
		if( criteria.trim().length() > 0) {
			sql += unnamed.L.m("") + criteria;
		}
		try {
			stmt = connection.createStatement();
			rs = stmt.executeQuery(sql);
	
			// Each load discards the previous items and starts over with capacity 100, growing by
			// 100.
			this.items = new Vector(100, 100);
			while (rs.next()) {
				RegistrationRecord fRec	= new RegistrationRecord(connection);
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
		this.cursor = 0;
		return items.size();
	}

	public RegistrationRecord current() {
		if( this.initialized == false) return null;
		if( this.items == null ) return null;
		return (RegistrationRecord)this.items.elementAt(cursor);
	}

	public boolean first() {
		if( this.initialized == false) return false;
		if( this.items == null ) return false;
		this.cursor = 0;
		return true;
	}

	public boolean last() {
		if( this.initialized == false) return false;
		if( this.items == null ) return false;
		// Moves the cursor to the last index, for example 4 when five records are loaded.
		this.cursor = this.items.size()-1;
		return true;
	}

	public boolean next() {
		if( this.initialized == false) return false;
		if( this.items == null ) return false;
		// next only advances while a later item exists; at the end it returns false and the cursor
		// stays put.
		if( this.cursor < this.items.size() -1 ){
			this.cursor += 1;
			return true;
		}
		return false;
	}

	public boolean previous() {
		if( this.initialized == false) return false;
		if( this.items == null ) return false;
		if( this.cursor > 0){
			this.cursor -= 1;
			return true;
		}
		return false;
	}

	public int size() {
		if( this.initialized == false) return -1;
		// A load that finds no rows reports 0 here, while -1 means no load has happened.
		if( this.items == null ) return -1;
		return this.items.size();
	}
}
