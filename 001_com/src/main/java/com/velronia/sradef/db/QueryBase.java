package com.velronia.sradef.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;
import java.util.function.Function;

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

	/**
	 * Runs the query and loads every row it finds into a record that newRow makes
	 * on the connection.
	 * @return the rows found
	 */
	public static <R extends DbRecord2> Vector<R> loadRows(Connection connection, String sql,
			Function<Connection, R> newRow) throws SQLException {
		Statement st = connection.createStatement();
		try {
			ResultSet rs = st.executeQuery(sql);
			Vector<R> rows = new Vector<R>();
			while (rs.next()) {
				R row = newRow.apply(connection);
				row.loadFrom(rs);
				rows.addElement(row);
			}
			rs.close();
			return rows;
		} finally {
			st.close();
		}
	}
}
