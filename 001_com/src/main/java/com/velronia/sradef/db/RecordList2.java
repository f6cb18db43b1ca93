/*
 * Reads database rows into an in-memory list of TokenBuilder objects and walks them with a cursor.
 * query runs decoded SQL plus an optional filter, builds one TokenBuilder per row through
 * loadFrom, and resets the cursor to the first row. next, previous, first, last and current only
 * move over or read the loaded list. add inserts through setAndInsert and appends the record only
 * on success, so query or loadAll must have run first to create the list.
 */
package com.velronia.sradef.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import unnamed.StringDecoder;

public class RecordList2 {

	protected int position;
	/**
	 * A raw Vector. current casts each element back to TokenBuilder, and in this class only
	 * TokenBuilder instances are added.
	 */
	protected Vector rows;
	protected Connection connection;
	protected final boolean autoRefresh = true;
	
	/**
	 * Move forward
	 * 
	 * @return
	 */
	  public boolean next() {
		  // At the last entry this returns false and leaves position where it is.
		  if (rows == null) return false;
		  if (position < rows.size() - 1) {
			  position++;
			  return true;
		  }
		  return false;
	  }
	  
	  // Moves to the first record of the list
	  public boolean first() {
		  if (rows == null) return false;
		  position = 0;
		  return true;
	  }	
	  
	  /**
	   * On an empty list this sets position to -1, so a following current() call throws from
	   * Vector.elementAt.
	   */
	  public boolean last() {
		  if (rows == null) return false;
		  position = rows.size() - 1;
		  return true;
	  }	

	  /**
	   * Move backward
	   * 
	   * @return
	   */
	  public boolean previous() {
		  if (rows == null) return false;
		  if (position > 0) {
			  position--;
			  return true;
		  }
		  return false;
	  }
	  
	  public int loadAll() throws SQLException
	  {
		  return query ("");		  
	  }
	  
	  /**
	   * Returns the current record.
	   * 
	   * @return
	   */
	  public TokenBuilder current() {
		  if (rows == null) return null;
		  return (TokenBuilder) rows.elementAt(position);
	  }
	  
	  /**
	   * -1 before any query has run, and 0 when the last query matched nothing.
	   */
	  public int size() {
		  if (rows == null) return -1;
		  return rows.size();
	  }
	  
	  public int query(String filter) throws SQLException
		  {
			  Statement stmt = null;
			  ResultSet rs = null;
			  String sql = StringDecoder.decode("");
		      
			  // A null filter throws NullPointerException from trim. Otherwise the filter text is
			  // appended unchanged after a second decoded fragment.
			  if (filter.trim().length()>0)
			  {
				  sql += StringDecoder.decode("")+filter;
			  }
			 
			  try {
				  stmt = connection.createStatement();
		          rs = stmt.executeQuery(sql);
			      // The list is replaced only after executeQuery returns, so a failing query keeps
			      // the old rows. It starts with capacity 100 and grows by 100.
			      rows = new Vector(100,100);
		          // populate recordset..
		          TokenBuilder tbuilder;
		          while (rs.next()) {
		        	  tbuilder = new TokenBuilder(connection);
		        	  tbuilder.loadFrom(rs);
			          rows.addElement(tbuilder);
		          }    
			  }
			  
		      catch (SQLException e) {
				  throw e;
			  }
			  
		      finally {
				  try {
					  if (stmt != null)
					  {
					          stmt.close();
					  }
					  if (rs != null)
					  {
					          rs.close();
					  }

				  }
			      catch (SQLException ew) { 
			    	  //nothing to do
			      } 
			  } 
	      // This is reached only when the loop finishes without an exception.
	      position = 0;
	      return rows.size(); 
		}// query ends

	    /**
	     * Inserts a new record with the given values and appends it to the list.
	     * @return true if the record was inserted
	     * @throws SQLException 
	     */
	    public boolean add (String name, Integer number, String label, Integer secondNumber, String detail, String note) throws SQLException
	    {
	        TokenBuilder prec = new TokenBuilder(connection);
	        boolean added = prec.setAndInsert(name, number, label, secondNumber, detail, note);
	        
	        if (added)  
	        {
	            // The record is appended at the end and the cursor does not move.
	            rows.addElement(prec);
	            return true;
	        }
	        else 
	        {
	            return false;
	        }
	    }


	  /**
	   * Only the connection is stored; rows stays null until query or loadAll runs.
	   */
	  public RecordList2(Connection connection) {
	    	this.connection = connection;
	    }
	  
}
