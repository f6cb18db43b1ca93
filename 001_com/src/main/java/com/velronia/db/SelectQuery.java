package com.velronia.db;

import com.velronia.core.log.Logger2;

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

/**
 * Runs a SELECT statement on the supplied connection and reads the result
 * row by row as lists of strings.
 */
public class SelectQuery {
	protected Connection connection;
	protected Statement statement;
	protected ResultSetMetaData metaData;
	protected ResultSet resultSet;
	private static final String TAG = "GenericSelectQuery";

	public SelectQuery(Connection con) {
		this.connection = con;
	}

	/**
	 * Executes the Prepared Statement. A mismatch between the number of
	 * parameters of the statement and the passed parameters is only logged.
	 *
	 * @param sql
	 * @param parameters
	 * @throws SQLException
	 */
	public void executePrepared(String sql, List<Object> parameters) throws SQLException {
		statement = connection.prepareStatement(sql);

		PreparedStatement ps = (PreparedStatement) statement;
        ParameterMetaData pmd = ps.getParameterMetaData();

        if (pmd.getParameterCount() != parameters.size()) {
    		Logger2.log(30000, this, unnamed.L.m("") + sql);
        }

        for (int i = 1; i <= parameters.size(); i++) {
        	Object object = parameters.get(i -1);
        	String type = pmd.getParameterTypeName(i);

        	if (object instanceof Timestamp) {
        		ps.setTimestamp(i, (Timestamp)object);
        	} else {
        		ps.setObject(i, object);
        	}

      	   Logger2.log(10000, TAG, type);
        }

   	 	resultSet = ps.executeQuery();
 	 	metaData = resultSet.getMetaData();
	}

	/**
	 * Executes the supplied SQL with a plain {@link Statement}.
	 */
	public void executeQuery2(String sql) throws SQLException {
	     statement = connection.createStatement();
	     resultSet = statement.executeQuery(sql);
	     metaData  = resultSet.getMetaData();
	}

	/**
	 * Once the query has been executed, this method fetches the next record
	 * and places its columns in a {@link List}.
	 *
	 * @return the next row of the recent result set, or null if there is none
	 * @throws SQLException
	 */
	public List<String> nextRow() throws SQLException {
		if(resultSet.next() == false) {
			return null;
		}

	    List<String> column = new ArrayList<String>();
		int count = metaData.getColumnCount();
		String item;

        for(int i=1;i<=count;i++) {
	          item = resultSet.getString(i);
	          column.add(item);
		}
		return column;

	}

	/**
	 * Close the statements and result sets
	 * @throws SQLException
	 */
	public void close() throws SQLException {
		resultSet.close();
		statement.close();
	}

}
