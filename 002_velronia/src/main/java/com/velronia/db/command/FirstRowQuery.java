/*
 * Runs a plain query on the given connection and returns the first row's columns as strings, or
 * null when the result is empty, using the connection field inherited through StubDbCommand.
 */
package com.velronia.db.command;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class FirstRowQuery extends StubDbCommand {
	
	public String[] queryFirstRow(String query) throws SQLException {
		
		Statement statement = null;
		ResultSet resultSet = null;
		String[] record = null;

		
		try {
			
			statement = connection.createStatement();
			resultSet = statement.executeQuery(query);

			if (resultSet.next()) {
				
				ResultSetMetaData metaData = resultSet.getMetaData();
				int len = metaData.getColumnCount();
				// The array length follows the metadata column count, and column i+1 fills slot i
				// because JDBC columns start at 1.
				record = new String[len];
				for (int i=0; i<len; i++) {
					record[i] = resultSet.getString(i+1);
				}
			}
		}
		
		catch(SQLException e) {
			throw e;
		}
		finally {
			
			try	{ 
				
				// Errors while closing are swallowed, so they never replace the row already read
				// or an exception already thrown.
				if (statement != null) { 
					statement.close();
				}
				
				if (resultSet != null) { 
					resultSet.close();
				}
			} 
			catch(SQLException e) {}
		}	
			
		return record;
	}

	public FirstRowQuery(Connection connection) {
		// The implicit call to StubDbCommand's no-argument constructor sets ownsConnection to
		// true, even though the connection is supplied here.
		this.connection = connection;
	}
}
