package com.velronia.sradef.records;

import com.velronia.perflog.PerfLog;
import com.velronia.sradef.db.QueryBase;
import com.velronia.sradef.util.TemplateRenderer;
import unnamed.StringDecoder;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class StringListQuery extends SearchItem {	
	public StringListQuery(Connection c) {
		super(c);
	}
	public List<String> queryColumn(String columnName) {
		StringBuilder sb = new StringBuilder(StringDecoder.decode(""));
		sb.append(TemplateRenderer.wrapValue(columnName)).append(StringDecoder.decode(""));
		String sql = sb.toString();
		
		try {
			Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery(sql);
			List<String> l = new ArrayList<String>();
			
			while (rs.next()) {
				l.add(rs.getString(1));
			}
			
			rs.close();
			st.close();
			
			return l;
		} catch (SQLException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		}
		return null;
	}

	public int count(String sql) throws SQLException {
		return 0;
	}

	/**
	 * Loads every page row; they are then walked with getCurrent() and next().
	 * @return the number of rows found
	 */
	public int executeAll() throws SQLException {
		return load(StringDecoder.decode(""));
	}

	/**
	 * Loads the page rows that the given where clause selects; they are then walked with getCurrent() and next().
	 * @return the number of rows found
	 */
	public int execute(String where) throws SQLException {
		return load(StringDecoder.decode("") + where);
	}

	private int load(String sql) throws SQLException {
		rows = QueryBase.loadRows(conn, sql, Account::new);
		index = 0;
		return rows.size();
	}

	/**
	 * @return the number of rows loaded, 0 when none were loaded
	 */
	public int getCount() {
		return rows == null ? 0 : rows.size();
	}
}
