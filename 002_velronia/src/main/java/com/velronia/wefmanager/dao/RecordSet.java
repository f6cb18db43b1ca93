package com.velronia.wefmanager.dao;

import unnamed.Strings;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Vector;

public class RecordSet {

	protected final boolean enabled = true;
	protected Connection connection;
	protected Vector<DataRecord> records;
	protected int position;

	public RecordSet( Connection connection ) {
		this.connection = connection;
	}
	
	public boolean add(
		Integer ConnectionID,  // Record #
		Timestamp EventTime ,   // Event Time
		String SourceIP,        		// Src
		String DestinationIP,       	// Dst IP
		String DestinationName,       // Dst Name
		String Direction,       		// Dir
		String Protocol,        		// Protocol
		String FirewallPolicyID,      // Pol ID
		String ERIID,       			// ERI-ID
		String URL,        			// URL
		String ERIIDLowerCase,        // ERI ID in lower case
		String URLLowerCase,       	// URL in lower case
		Integer ERIUrlKey,     		// ERI-URL Key
		String ReferrerERIID,				// Parent ERI-ID
		String ReferrerURL,				// Parent URL
		String ReferrerERIIDLowerCase,  	// Parent ERI ID in lower case
		String ReferrerURLLowerCase,       // Parent URL in lower case
		Integer ReferrerERIUrlKey,     // ERI-URL Key
		String Action  				// Action Taken
	) throws SQLException {
		
		DataRecord entry = new DataRecord( connection );
		boolean result = entry.setValues( 
			ConnectionID,  						// Record #
			EventTime,    	// Event Time
			SourceIP,        						// Src
			DestinationIP,       					// Dst IP
			DestinationName,     				  	// Dst Name
			Direction,       						// Dir
			Protocol,        						// Protocol
			FirewallPolicyID,   					  // Pol ID
			ERIID,       							// ERI-ID
			URL,        							// URL
			ERIIDLowerCase,       				// ERI ID in lower case
			URLLowerCase,       					// URL in lower case
			ERIUrlKey,     					// ERI-URL Key
			ReferrerERIID,							// Parent ERI-ID
			ReferrerURL,							// Parent URL
			ReferrerERIIDLowerCase,  				// Parent ERI ID in lower case
			ReferrerURLLowerCase,       		// Parent URL in lower case
			ReferrerERIUrlKey,     		// ERI-URL Key			
			Action	  						// Action Taken
		);
		
		if( result ) { 
			records.addElement( entry );
			return true;
		}
		return false;
	}
	
	public boolean previous() {
		if( records == null )
			return false;

		if( position > 0 ) {				
			return enabled == true ? --position >= 0 : true;
		} else {
			return false;
		}
	}

	public boolean first() {
		if( records == null )
			return false;
		
		position = 0;
		return true;
	}

	public boolean next() {
		if( records == null )
			return false;

		// Proceed if there is a next record
		if( position < records.size() - 1) {				
			return enabled == true ? ++position < records.size() : true;
		} else {
			return false;
		}
	}

	/*
	 * Runs the query with the given condition, keeps the loaded records and
	 * returns their count
	 */
	public int query( String sql ) throws SQLException {

		Statement statement = null;
		ResultSet resultSet = null;
		
		// Append the caller's condition, if any
		String finalSql = Strings.getString("");
		if( sql.trim().length() > 0 ) {
			finalSql += Strings.getString("") + sql; 
		}
		
		try {

			statement = connection.createStatement();
			resultSet = statement.executeQuery( finalSql );

			// Allocate a list 
			records = new Vector<DataRecord>( 100, 100 );
			while( resultSet.next() ) {
				DataRecord connection = new DataRecord( this.connection );
				connection.fromResultSet( resultSet );
				records.addElement( connection );
			}

		} catch( SQLException e ) {
			throw e;
		} finally {
			try {
				if( statement != null ) 
					statement.close();	
				if( resultSet != null )
					resultSet.close();
			} catch( SQLException ex ) {  }
		}

		position = 0;
		return records.size();
	}
	
	public DataRecord current() {
		if( records == null )
			return null;

		DataRecord temp = (DataRecord)records.elementAt( position );				
		return temp;
	}

	public int size() {
		if( records == null )
			return -1;

		return records.size();
	}

	public boolean last() {
		if( records == null )
			return false;

		position = records.size() - 1;
		return true;
	}

	public int loadAll() throws SQLException {
		
		return query( "" );
	}
}
