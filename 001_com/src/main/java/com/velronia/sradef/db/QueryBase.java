package com.velronia.sradef.db;

import java.sql.Connection;
import java.util.Vector;

/**
 * A query run on the database connection it is made with; the page rows it
 * found are walked with current() and moveNext().
 */
public class QueryBase {

	protected Connection connection;
	protected Vector<TrackedRecord> rows;
	protected int index;

	public QueryBase(Connection connection) {
		this.connection = connection;
	}

	public TrackedRecord current() {
		if (rows == null)
			return null;
		return rows.elementAt(index);
	}

	public boolean moveNext() {
		if (rows == null)
			return false;
		if (index < rows.size() - 1) {
			index++;
			return true;
		}
		return false;
	}
}
