/*
 * Holds the NamedRecord rows from one query in a vector and moves a cursor index over them. query
 * runs a decoded base statement, optionally extended by a caller tail, fills each row through
 * NamedRecord.load, replaces any earlier rows and resets the cursor to 0. add inserts a new record
 * and appends it only when the insert succeeds.
 */
package com.velronia.sradef.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import unnamed.StringDecoder;

public class ResultRowList {
	protected Connection connection;
	protected final boolean enabled = true;
	/**
	 * Null until query runs, which makes size return -1 and the move methods return false.
	 */
	protected Vector rows;
	protected int    position;
	public ResultRowList(Connection conn) {
		connection = conn;
	}
	public boolean movePrevious() {
		if (rows==null) return false;
		// Stops at index 0, so from position 2 two calls succeed and the third returns false.
		if (position>0) {
			position--;
			return true;
		} else return false; 
	}
	public int size() {
		if (rows==null) return -1;
		else return rows.size();
	}
	public boolean moveToLast() {
		if (rows==null) return false;
		position = rows.size()-1;
		return true;
	}
	/**
	 * Throws ArrayIndexOutOfBoundsException when the loaded list is empty.
	 */
	public NamedRecord current() {
		if (rows==null) return null;
		else return (NamedRecord) rows.elementAt(position);
	}
	public boolean moveToFirst() {
		if (rows==null) return false;
		position = 0;
		return true;
	}
	public int loadAll() throws SQLException {
		return query("");
	}
	/**
	 * The tail is used only when non-blank and must be non-null because trim is called on it.
	 */
	public int query(String added) throws SQLException {
		Statement st = null;
		ResultSet rs = null;

		String base = StringDecoder.m("");
		if (added.trim().length()>0) base = base + StringDecoder.m("") + added;

		try {
			st = connection.createStatement();
			rs = st.executeQuery(base);
			// A fresh vector is created on each call, so repeated queries never accumulate rows.
			rows = new Vector(100, 100);
			NamedRecord row;
			while (rs.next()) {
				row = new NamedRecord(connection);
				row.load(rs);
				rows.addElement(row);
			}

		} catch (SQLException e) {
			throw e;
		} finally {
			try {
				if (st!=null) st.close();
				if (rs!=null) rs.close();
			} catch (SQLException sqle) {
			}

		}

		position = 0;
		return rows.size();
	}


	/**
	 * sequence, label, caption and type are passed in that order to setValuesAndInsert; rows must
	 * already be loaded.
	 */
	public boolean add(Integer sequence, String label, String caption, String type) throws SQLException {
		final NamedRecord p = new NamedRecord(connection);
		if (p.setValuesAndInsert(sequence, label, caption, type)) {
			rows.addElement(p);
			return true;
		} else return false;
	}


	public boolean moveNext() {
		if (rows==null) return false;
		// Moving stops at size minus 1, so the cursor never passes the last row.
		if (position<rows.size()-1) {
			position++;
			return true;
		} else return false;
	}

}
