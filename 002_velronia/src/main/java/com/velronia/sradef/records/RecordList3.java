/*
 * Query results are loaded by executeQuery2, which can append a where fragment to its base select.
 * Each run replaces rows with newly populated records and resets the cursor to 0. The navigation
 * methods keep index inside the list. Before any successful query, each of them returns false, -1
 * or null. addRecord saves a new record and appends it to the loaded rows.
 */
package com.velronia.sradef.records;

import unnamed.StringDecoder;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Vector;

/**
 Keeps the TimestampedRecords loaded by a query, with a cursor over them.
 */

public class RecordList3 {
	
	protected Vector rows = null;
	protected Connection connection = null;
	protected int index = 0;
	
	protected final boolean scrollable = true;
	
	public RecordList3(Connection conn){
		connection = conn;
	}

	public int execute() throws SQLException{
		return executeQuery2("");
	}

	/**
	 * -1 separates "never queried" from an empty result, which gives 0.
	 */
	public int getCount(){
		if (rows == null)
			return -1;
		else
			return rows.size();
	}
	
	/**
	 * Stays on the last row and returns false there, so a caller can loop while next() is true.
	 */
	public boolean next(){
		if (rows == null)
			return false;
		else if (index < rows.size() - 1){
			index++;
			return true;
		}else	
			return false;
	}

	public boolean movePrevious(){
		if (rows == null)
			return false;
		else if (index > 0){
			index--;
			return true;
		}else	
			return false;
	}
	
	public boolean moveFirst(){
		if (rows == null)
			return false;
		else{
			index = 0;
			return true;
		}
	}

	/**
	 * On an empty result this sets index to -1.
	 */
	public boolean moveLast(){
		if (rows == null)
			return false;
		else{
			index = rows.size() -1;
			return true;
		}
	}
	
	/**
	 * On an empty result elementAt throws ArrayIndexOutOfBoundsException rather than returning
	 * null.
	 */
	public TimestampedRecord getCurrent(){
		if (rows == null)
			return null;
		else
			return (TimestampedRecord) rows.elementAt(index);
	}
	
	/**
	 * Execute the SQL statement.
	 * The where portion of the SQL can be supplied to allow combinations of
	 * criteria.
	 */
	public int executeQuery2(String where) throws SQLException{
		Statement stmt = null;
		ResultSet rs = null;

		StringBuffer sb = new StringBuffer(StringDecoder.decode(""));
		// A blank or whitespace-only fragment leaves the base query as it is; a null fragment
		// throws NullPointerException.
		if (where.trim().length() > 0)
			sb.append(StringDecoder.decode("")).append(where);

		try {
			stmt = connection.createStatement();
			rs = stmt.executeQuery(sb.toString());

			// Created only after executeQuery succeeds, so a failing query keeps the previous
			// rows. The capacity starts at 100 and grows by 100.
			rows = new Vector(100, 100);
			while (rs.next()){
				TimestampedRecord record = new TimestampedRecord(connection);
				record.populate(rs);
				rows.addElement(record);
			}
			
		}catch(SQLException ex){
			// Rethrown to the caller once finally has closed the statement and result set.
			throw ex;
	    }
		finally{
			try{
				if (stmt != null)
					stmt.close();
				if (rs != null)
					rs.close();

			}catch(SQLException sqlE){
	    	}
		}

		index = 0;
		return rows.size();
	}
	
	public boolean addRecord(String code, String text, java.sql.Timestamp previous) throws SQLException {
		TimestampedRecord record = new TimestampedRecord(connection);
		if (record.save(code, text, previous)){
			// rows is null until a query has run, so this needs a prior execute or executeQuery2.
			rows.addElement(record);
			return true;
			
		}else
			return false;
	}
	
}
