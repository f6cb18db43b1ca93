package com.velronia.sradef.records;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Vector;

import unnamed.StringDecoder;

public class RecordList  {

	protected Connection connection; 
	protected Vector<Backup> records; 
	protected int cursor;

	protected final boolean active=true;
	
	
	public RecordList(Connection conn){
		connection = conn;
	}
	
	public boolean addRecord(String f, String t, Timestamp d, String n, Timestamp v, String s, String m, String h) throws SQLException{
		Backup temp;
		
		temp = new Backup(connection);
		if(temp.setValues(f, t, d, n, v, s, m, h)){
			records.addElement(temp);
			return true;
		}else{
			return false;
		}
	}

	public boolean resetCursor(){
		if( records == null ) return false;
		cursor=0;
		return true;
	}
	public boolean moveNext(){
		
		if( records == null ) return false;
		
		if( cursor < records.size()-1 ){
			cursor++;
			return true;
		}else{
			return false;
		}
	}
	
	public boolean moveLast(){
		if( records == null ) return false;
		cursor = records.size()-1;
		return true;
	}
	
	public boolean movePrevious(){
		if( records == null ) return false;
		if(cursor > 0){
			cursor=cursor-1;
			return true;
		}else{
			return false;
		}
	}
	
	public Backup getCurrent(){
		if( records == null ) return null;
		return records.elementAt(cursor);
	}
	
	/**
	 * Runs the base query, extended by the given clause, and creates the record list.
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
			records = new Vector<Backup>(100,100);

			while(rs.next()){

				Backup fi = new Backup(connection);
				fi.readRow(rs);
				records.addElement(fi);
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
		
		return records.size();

	}
	public int queryAll() throws SQLException{
		return execute("");
	}
	
	public int getCount() {
		if( records == null ) return -1;
		return records.size();
	}
}
