package com.velronia.sradef.records;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import unnamed.StringDecoder;

public class ItemList {

	protected Connection connection; 
	protected Vector items; 
	protected int cursor;

	protected final boolean active=true;
	
	
	public ItemList(Connection conn){
		connection = conn;
	}
	
	public boolean addItem(String f, Integer t, String z, Integer v, String s, String m) throws SQLException{
		Header2 temp;
		
		temp = new Header2(connection);
		if(temp.setValuesAndInsert(f, t, z, v, s, m)){
			items.addElement(temp);
			return true;
		}else{
			return false;
		}
	}

	public boolean resetCursor(){
		if( items == null ) return false;
		cursor=0;
		return true;
	}
	public boolean moveNext(){
		
		if( items == null ) return false;
		
		if( cursor < items.size()-1 ){
			cursor++;
			return true;
		}else{
			return false;
		}
	}
	
	public boolean moveLast(){
		if( items == null ) return false;
		cursor = items.size()-1;
		return true;
	}
	
	public boolean movePrevious(){
		if( items == null ) return false;
		if(cursor > 0){
			cursor=cursor-1;
			return true;
		}else{
			return false;
		}
	}
	
	public Header2 getCurrent(){
		if( items == null ) return null;
		return (Header2) items.elementAt(cursor);
	}
	
	/**
	 * Runs the base query, extended by the given clause, and creates the item list.
	 * @param statement String clause appended to the base query; may be empty
	 * @return int number of items retrieved from the database.
	 */
	public int execute(String statement) throws SQLException {
				 
		Statement stmt=null;
	    ResultSet rs = null; 
		String query = StringDecoder.decode("");
		
		if (statement.trim().length()>0){
			query = query + StringDecoder.decode("") + statement;		
		}
		
		// Execute the statement
	    try{

			stmt = connection.createStatement();
			rs = stmt.executeQuery(query);

			// Create a new vector to contain all the retrieved records
			items = new Vector(100,100);

			while(rs.next()){

				Header2 fi = new Header2(connection);
				fi.fillFromResultSet(rs);
				items.addElement(fi);
			}
	    }catch(SQLException sqle){
			throw sqle;
		}finally{
			try{
				if(stmt!=null) stmt.close();
				if(rs  !=null) rs.close();
			}catch(SQLException sqle){	
			}
		}
		
		cursor=0; // Set cursor to zero
		
		return items.size();

	}
	public int queryAll() throws SQLException{
		return execute("");
	}
	
	public int getCount() {
		if( items == null ) return -1;
		return items.size();
	}
}
