package com.velronia.sradef.db;

import com.velronia.core.log.Logger2;
import com.velronia.sradef.cache.TemplateRenderer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import unnamed.SG;

public class ColumnListQuery extends QueryBase {

	public ColumnListQuery(Connection aconnection) {
		super(aconnection);
	}


	/**
	 * Not implemented
	 * @param where
	 * @return 0 (always)
	 */
	public int countRows (String where) throws SQLException {
		return 0;
	}

	/**
	 * Loads every page row; they are then walked with current() and moveNext().
	 * @return the number of rows found
	 */
	public int selectAll() throws SQLException {
		return load(SG.decode(""));
	}

	/**
	 * Loads the page rows that the given where clause selects; they are then walked with current() and moveNext().
	 * @return the number of rows found
	 */
	public int select(String where) throws SQLException {
		return load(SG.decode("") + where);
	}

	private int load(String sql) throws SQLException {
		rows = loadRows(connection, sql, TrackedRecord::new);
		index = 0;
		return rows.size();
	}

	/**
	 * @return the number of rows loaded, 0 when none were loaded
	 */
	public int getRowCount() {
		return rows == null ? 0 : rows.size();
	}
	
	/**
	 * Returns the values of the first column of every row found by the
	 * query built from the given value.
	 *
	 * @param parameters the value the query is built from
	 * @return List<String>            a List of String objects, or null on error
	 */
	public List<String> queryStrings(String parameters) {
		parameters = new StringBuilder(SG.decode("")).append(TemplateRenderer.filterUrl(parameters)).append(SG.decode("")).toString();
		Statement stsql;
		ResultSet rsres;
		
		try {
			stsql = connection.createStatement();
			rsres = stsql.executeQuery(parameters);
			List<String> v = new ArrayList<>();			
			while (rsres.next()) {
				v.add(rsres.getString(1));
			}
			rsres.close();
			stsql.close();
			return v;
		}
		catch (SQLException e) {
			Logger2.log(40000, this, e.getMessage(), e);
		}
		return null;
	}
	
}
