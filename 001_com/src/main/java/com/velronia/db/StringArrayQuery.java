package com.velronia.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * An extension to the {@link StubDbOperations} that works against a
 * connection that was already established. It reads the first row of a
 * query as an array of column values.
 */
public class StringArrayQuery extends StubDbOperations {
	public StringArrayQuery(Connection conn) {
		connection = conn;
	}

	/**
	 * Runs the statement and returns the columns of its first row.
	 * @param sqlStatement
	 * @return row, or null if the query returned no row
	 */
	public String[] queryFirstRow (final String sqlStatement) throws SQLException {

		Statement statement = null;
        ResultSet rs = null;

		try {
            statement = connection.createStatement();
            rs = statement.executeQuery(sqlStatement);
            if(rs.next()) {
            	 ResultSetMetaData meta = rs.getMetaData();

            	 int count = meta.getColumnCount();
                 String[] row = new String[count];

                 for(int i=0;i<count;i++) {
  	                row[i] = rs.getString(i+1);
                 }

                 return row;
            }
		} catch (SQLException e) {
			  throw e;
		} finally {

			try {
				if (statement != null) {
					statement.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
			}
		}

		return null;
	}

}
