/*
 * Loads database rows into an in-memory list of BackupRecord objects and lets callers walk that
 * list with a cursor. query runs decoded SQL plus an optional filter, turns each row into a
 * BackupRecord through loadRow, and resets the cursor to the first row. The navigation methods and
 * current only read or move over the list. add stores a new BackupRecord and appends it, so query
 * or loadAll must run first to create the list.
 */
package com.velronia.sradef.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Vector;

import unnamed.StringDecoder;

public class ItemList {
	  protected int position;
	  protected Vector<BackupRecord> rows;
	  protected Connection connection;
	  protected final boolean autoRefresh = true;
		
	  public ItemList(Connection c) {
	    	this.connection = c;
	  } 
	  
	  /**
	   * With 3 rows and position 2 this returns false and leaves position at 2.
	   */
	  public boolean next() {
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
	  
	  public BackupRecord current() {
		  if (rows == null) return null;
		  return rows.elementAt(position);
	  }
	  
	  /**
	   * -1 means no query has run yet, while 0 means the last query matched nothing.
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
			      rows = new Vector<BackupRecord>(100,100);
		          // populate recordset..
		          BackupRecord tblt;
		          while (rs.next()) {
		        	  tblt = new BackupRecord(connection);
		        	  tblt.loadRow(rs);
			          rows.addElement(tblt);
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
	      // This is reached only without an exception, so each completed query puts the cursor
	      // back on the first row.
	      position = 0;
	      return rows.size(); 
		}// query ends
	  
	  public boolean add (String name, String description, Timestamp created, String status, Timestamp modified, String notes, String lga, String strt ) throws SQLException
	  {
		  BackupRecord tblt = new BackupRecord(connection);
		  boolean added = tblt.store(name, description, created, status, modified, notes, lga, strt);
		        
		  if (added)  
		  {
			  // The record joins the end of the list and the cursor does not move.
			  rows.addElement(tblt);
			  return true;
		  }
		  else 
		   {
		      return false;
		   }
	  }	  
}
