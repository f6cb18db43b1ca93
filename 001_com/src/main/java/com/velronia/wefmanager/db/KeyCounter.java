/*
 * Builds one SQL text that starts from the key hash and adds a clause for each non-null filter.
 * The text is run through the inherited query, which returns an int.
 */
package com.velronia.wefmanager.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Counts the rows that match a key hash and, optionally, two lower-cased
 * values.
 *
 */
public class KeyCounter extends RecordSet {    

	/*---------------------- Lifecycle ----------------------*/	

	public KeyCounter( Connection con ) {
		super( con );
	}	

	
	/*---------------------- Support Methods ----------------------*/

	protected String toSqlPattern( String name ) {
		// A name without '*' is appended unchanged; otherwise each '*' becomes '%', so "a*b*"
		// turns into "a%b%".
		if ( name.indexOf( '*' ) == -1 ) {
			return  unnamed.L.m("") + name;
		}
		else {
			return  unnamed.L.m("") + name.replace( '*', '%' );
		}
	}

	public int countByKey( int hash_to, String from, String subject) throws SQLException {
		String sql = unnamed.L.m("") + hash_to;
		if ( from != null ) {
			// The value is lower-cased and each single quote is doubled, so O'Neil becomes o''neil
			// inside the literal.
			sql += unnamed.L.m("") + from.toLowerCase().replace("'", "''") + "";
		}
		if ( subject != null ) {
			sql += unnamed.L.m("") + subject.toLowerCase().replace("'", "''") + "";
		}
		sql += unnamed.L.m("");

		return query( sql );
	}
}
