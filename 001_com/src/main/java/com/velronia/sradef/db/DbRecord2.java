package com.velronia.sradef.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import unnamed.StringDecoder;

public class DbRecord2 extends ContactRecord {

	protected Connection connection;
	protected boolean saved;
	protected String findSql = null; // used in the load() method
	protected String updateSql = null;
	protected String insertSql = null;
	protected String deleteSql = null;
	protected boolean readOnly;

	public DbRecord2( Connection conn ) {
		this.connection = conn;
		readOnly = false;
		dirty = false;
		saved = false;
	}

	public DbRecord2() {
		this.connection = null;
		readOnly = true;
		dirty = false;
		saved = false;
	}

	@Override
	public boolean isDirty(){
		return dirty;
	}

	public boolean isSaved(){
		return saved;
	}

	protected String buildSelectSql(){
	    StringBuffer sb = new StringBuffer( 512 );
	    sb.append(StringDecoder.m(""));
	    sb.append(StringDecoder.m(""));
	    sb.append(StringDecoder.m(""));
	    return sb.toString();
	}

	/**
	 * Loads the database record associated with the given key
	 * @param sequence the key to locate the desired record
	 * @return <b>true</b> if found. <b>false</b> if not found, read-only, or not connected to database
	 * @throws SQLException
	 */
	public boolean load( Integer sequence ) throws SQLException {
		if( readOnly ) return false; // Returning false. Load operation was simply not attempted
		java.sql.PreparedStatement updt = null;
    	java.sql.ResultSet rs = null;
    	boolean found = false;
    	if( connection == null ) return false; // Returning false, there is no connection
    	if( findSql == null ) findSql = buildSelectSql();
    	try {
    		updt = connection.prepareStatement( findSql );
    		if( sequence == null ) updt.setNull( 1, java.sql.Types.INTEGER );
    		                else   updt.setInt( 1, sequence.intValue() );
    		rs = updt.executeQuery();
    		if( rs.next() ) {
    			loadFrom( rs );
    			found = true;
    		}
    	} catch( java.sql.SQLException ex ) {
    		saved = false;
    		dirty = false;
    		throw ex;
    	} finally {
    		try {
    			if( rs != null ) rs.close();
    			if( updt != null ) updt.close();
    		}
    		catch( java.sql.SQLException ex ){
    		}
    	}	
	  saved = true; // true: we fetched the data from the database. false: data was just received by user
	  dirty = false;
	  return found;
	}
	
	/**
	 * Copies the columns of the current row of the given ResultSet into this object
	 * @param rs
	 * @throws SQLException
	 */
	public void loadFrom( java.sql.ResultSet rs ) throws SQLException {
			
	    sequence = new Integer( rs.getInt(StringDecoder.m("")) );
	    rank = sequence;
	    notes = rs.getString(StringDecoder.m(""));
	    city = rs.getString(StringDecoder.m(""));
	    region = rs.getString(StringDecoder.m(""));
	    email = rs.getString(StringDecoder.m(""));
	    age = new Integer( rs.getInt(StringDecoder.m("")) );
	    address = rs.getString(StringDecoder.m(""));
	    phone = rs.getString(StringDecoder.m(""));
	    createdAt = rs.getTimestamp(StringDecoder.m(""));
	    updatedAt = rs.getTimestamp(StringDecoder.m(""));
	    limit = new Integer( rs.getInt(StringDecoder.m("")) );
	    surname = rs.getString(StringDecoder.m(""));

	}
  
	public boolean setValues(
        String notes,
        String city,
        String region,
        String email,
        Integer age,
        String address,
        String phone,
        Timestamp createdAt,
        Timestamp updatedAt,
        Integer limit,
        String surname
	) throws SQLException {
	
	    this.notes = notes;
	    this.city = city;
	    this.region = region;
	    this.email = email;
	    this.age = age;
	    this.address = address;
	    this.phone = phone;
	    this.createdAt = createdAt;
	    this.updatedAt = updatedAt;
	    this.limit = limit;
	    this.surname = surname;
  	  
		return save();
	}
  
	protected String buildUpdateSql(){
	    StringBuffer sb = new StringBuffer( 512 );
	    sb.append(StringDecoder.m(""));
	    sb.append(StringDecoder.m(""));
	    sb.append(StringDecoder.m(""));
	    return sb.toString();
	}

	/**
	 * Updates the current record in the database
	 * @return <b>true</b> if the record was saved. <b>false</b> otherwise
	 * @throws SQLException
	 */
	public boolean update() throws SQLException {
		if( readOnly ) return false; // Returning false. Update operation was simply not attempted
		java.sql.PreparedStatement updt = null;
	  	if( connection == null ) return false; // Returning false, there is no connection
	  	if( updateSql == null ) updateSql = buildUpdateSql();
	  	try {
	    	updt = connection.prepareStatement(updateSql);
	    	if( notes == null ) updt.setNull( 1, java.sql.Types.VARCHAR );
	    			 	   else updt.setString( 1, notes );
	    	if( city == null ) updt.setNull( 2, java.sql.Types.VARCHAR );
	    			 	  else updt.setString( 2, city );
	    	if( region == null ) updt.setNull( 3, java.sql.Types.VARCHAR );
	    			 	    else updt.setString( 3, region );
	    	if( email == null ) updt.setNull( 4, java.sql.Types.VARCHAR );
	    			 	   else updt.setString( 4, email );
	    	if( age == null ) updt.setNull( 5, java.sql.Types.INTEGER );
	    			 	 else updt.setInt( 5, age.intValue() );
	    	if( address == null ) updt.setNull( 6, java.sql.Types.VARCHAR );
	    			 	     else updt.setString( 6, address );
	    	if( phone == null ) updt.setNull( 7, java.sql.Types.VARCHAR );
	    			 	   else updt.setString( 7, phone );
	    	if( this.createdAt == null ) updt.setNull( 8, java.sql.Types.TIMESTAMP );
	    			 	   else updt.setTimestamp( 8, createdAt );
	    	if( this.updatedAt == null ) updt.setNull( 9, java.sql.Types.TIMESTAMP );
	    			 	   else updt.setTimestamp( 9, updatedAt );
	    	if( limit == null ) updt.setNull( 10, java.sql.Types.INTEGER );
	    			 	  else updt.setInt( 10, limit.intValue() );
	    	if( surname == null ) updt.setNull( 11, java.sql.Types.VARCHAR );
	    			 	    else updt.setString( 11, surname );
	    	if( sequence == null ) updt.setNull( 12, java.sql.Types.INTEGER );
	    			 	        else updt.setInt( 12, rank.intValue() );
	    	updt.executeUpdate();
	    	updt.close();
	    	rank = sequence;
	    	saved = true;
	    	dirty = false;
	    	return true;
	  	} catch( java.sql.SQLException ex ){
	    	throw ex;
	  	} finally {
		    try {
		    	if( updt != null ) updt.close();
		    } catch( java.sql.SQLException ex ) {
		    }
		}
	}
  
	protected String buildInsertSql(){
	  StringBuffer sb = new StringBuffer( 512 );
	  sb.append(StringDecoder.m(""));
	  sb.append(StringDecoder.m(""));
	  sb.append(StringDecoder.m(""));
	  return sb.toString();
	}

	/**
	 * Save the current record in the database
	 * @return <b>true</b> if the record was saved. <b>false</b> otherwise
	 * @throws SQLException
	 */
	public boolean save() throws SQLException {
		if( readOnly ) return false; // Returning false. Save operation was simply not attempted
		java.sql.PreparedStatement updt = null;
  	if( connection == null ) return false; // Returning false, there is no connection
  	try {
    	connection.setAutoCommit( false ); // Because we are doing two steps that need to kept in synch
    	if( insertSql == null ) insertSql = buildInsertSql();
    	updt = connection.prepareStatement(insertSql);
    	if( notes == null ) updt.setNull( 1, java.sql.Types.VARCHAR );
    			 	   else updt.setString( 1, notes );
    	if( city == null ) updt.setNull( 2, java.sql.Types.VARCHAR );
    			 	  else updt.setString( 2, city );
    	if( region == null ) updt.setNull( 3, java.sql.Types.VARCHAR );
    			 	    else updt.setString( 3, region );
    	if( email == null ) updt.setNull( 4, java.sql.Types.VARCHAR );
    			 	   else updt.setString( 4, email );
    	if( age == null ) updt.setNull( 5, java.sql.Types.INTEGER );
    			 	 else updt.setInt( 5, age.intValue() );
    	if( address == null ) updt.setNull( 6, java.sql.Types.VARCHAR );
    			 	     else updt.setString( 6, address );
    	if( phone == null ) updt.setNull( 7, java.sql.Types.VARCHAR );
    			 	   else updt.setString( 7, phone );
    	if( this.createdAt == null ) updt.setNull( 8, java.sql.Types.TIMESTAMP );
    			 	   else updt.setTimestamp( 8, this.createdAt );
    	if( this.updatedAt == null ) updt.setNull( 9, java.sql.Types.TIMESTAMP );
    			 	   else updt.setTimestamp( 9, this.updatedAt );
    	if( limit == null ) updt.setNull( 10, java.sql.Types.INTEGER );
    			 	  else updt.setInt( 10, limit.intValue() );
    	if( surname == null ) updt.setNull( 11, java.sql.Types.VARCHAR );
    			 	    else updt.setString( 11, surname );
    	updt.executeUpdate();
    	updt.close();
    	saved = true;
    	dirty = false;
    	String sql = StringDecoder.m("");
    	java.sql.Statement stmt = connection.createStatement();
    	java.sql.ResultSet rs = stmt.executeQuery( sql );
    	if( rs.next() ) sequence = new Integer( rs.getInt( 1 ) );
    	rs.close();
    	stmt.close();
    	rank = sequence;
    	connection.commit();
    	connection.setAutoCommit( true );
    	return true;
  	} catch( java.sql.SQLException ex ){
  		connection.rollback(); // If something went wrong, let's take it all back
  		connection.setAutoCommit( true );
    	throw ex;
  	} finally {
	    try {
	    	if( updt != null ) updt.close();
	    } catch( java.sql.SQLException ex ) {
	    }
	}
}
  
	protected String buildDeleteSql(){
	  StringBuffer sb = new StringBuffer( 512 );
	  sb.append(StringDecoder.m(""));
	  sb.append(StringDecoder.m(""));
	  return sb.toString();
	}

	/**
	 * Delete the current record in the database
	 * @return <b>true</b> if the record was deleted. <b>false</b> otherwise
	 * @throws SQLException
	 */
	public boolean delete() throws SQLException {
		if( readOnly ) return false; // Returning false. Delete operation was simply not attempted
		java.sql.PreparedStatement updt = null;
		if( connection == null ) return false; // Returning false, there is no connection
		if( deleteSql == null ) deleteSql = buildDeleteSql();
		try {
			updt = connection.prepareStatement( deleteSql );
			if( this.sequence == null ) updt.setNull( 1, java.sql.Types.INTEGER );
								   else updt.setInt( 1, sequence );
			updt.executeUpdate();
			updt.close();
			saved = false;
		} catch( java.sql.SQLException ex ){
			throw ex;
		} finally {
			try {
				if( updt != null ) updt.close();
			} catch( java.sql.SQLException ex ) {
			}
		}
		return true;
	}

}
