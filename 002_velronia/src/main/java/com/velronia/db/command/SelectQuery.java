/*
 * Wraps one forward cursor at a time. executePrepared or executeQuery3 sets statement, resultSet
 * and metaData. nextRow is then called until it returns null, and close releases the result set
 * and statement. Each execute call overwrites the three fields left by the previous one.
 */
package com.velronia.db.command;

import com.velronia.perflog.PerfLog;

import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class SelectQuery  {
	
	private static final String logTag = "GenericSelectQuery";

	protected ResultSetMetaData metaData;
	protected Statement statement;
	protected ResultSet resultSet;
	protected Connection connection;
	
	/**
	 * Each call advances the cursor once and copies every column as a string in column order; null
	 * marks the end of the rows.
	 */
	public List<String> nextRow() throws SQLException {
		if (!resultSet.next())
			return null;

		List<String> result = new ArrayList<String>();
		int count = metaData.getColumnCount();
		for (int i=1; i<=count; i++) {
			String value = resultSet.getString(i);
			result.add(value);
		}
		
		return result;
	}
	
	public void close() throws SQLException {
		resultSet.close();
		statement.close();
	}
	
	public void executePrepared(String query, List<Object> values) throws SQLException {
		
		statement = connection.prepareStatement(query);
		int len = 0;
		
		ParameterMetaData pmd = ((PreparedStatement)statement).getParameterMetaData();  
		len = pmd.getParameterCount();
		
		// A mismatch between placeholder count and supplied values is only logged through PerfLog;
		// binding still runs over values.size() parameters.
		if (len != values.size())
			PerfLog.logAt(30000, this, unnamed.A.j("") + query);

		for (int i=1; i<=values.size(); i++) {
			
			Object object = values.get(i-1);
			String sqlType = pmd.getParameterTypeName(i);
			
			// Timestamps go through setTimestamp, and every other object is passed to setObject.
			if (object instanceof Timestamp)
				((PreparedStatement)statement).setTimestamp(i, (Timestamp) object);
			else
				((PreparedStatement)statement).setObject(i, object);
			
			// The driver-reported parameter type name is logged for each bound value.
			PerfLog.logAt(10000, logTag, sqlType);
		}

		resultSet = ((PreparedStatement) statement).executeQuery();
		metaData = resultSet.getMetaData();
	}

	public SelectQuery(Connection conn){
		connection = conn;
	}
	
	public void executeQuery3(String query) throws SQLException {
		statement = connection.createStatement();
		resultSet = statement.executeQuery(query);
		metaData = resultSet.getMetaData();
	}

	
}
