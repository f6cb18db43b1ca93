/*
 * Runs SQL on a connection the caller supplies. One method gathers the first column of a query
 * into a list of strings. The other two call a stored procedure with bound string arguments and
 * then close their statements.
 */
package com.velronia.sradef.dao.procedures;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ProcedureCaller {
	
	public List<String>	listAll( Connection connection ) throws SQLException
	{
		List<String> list = new ArrayList<String>();
		Statement st = null;
 		String sql;
 		ResultSet rs;
 		
 		sql = unnamed.L.m("");
 		
		st = connection.createStatement();
		
		rs = st.executeQuery( sql );
		// Only column 1 of each row is kept; an empty result gives an empty list, not null.
		while( rs.next() )
			list.add( rs.getString(1) );		
		
		return list;
		
	}
	
	public void callProcedureWithArg( Connection connection, String arg1 ) throws SQLException
	{
		CallableStatement pstmt = null;
		pstmt = connection.prepareCall( unnamed.L.m("") );
		pstmt.setString( 1,  arg1 );

		pstmt.execute();
		
		pstmt.close();
	}

	public void callProcedure( Connection connection, 
								String arg1, 
								String arg2) throws SQLException
	{
		CallableStatement pstmt = null;
	
		pstmt = connection.prepareCall( unnamed.L.m("") );
		pstmt.setString( 1,  arg1 );
		pstmt.setString( 2,  arg2 );
		// The third parameter is always bound to a short zero, so callers pass only the two
		// strings.
		pstmt.setShort( 3,  (short) 0 );

		
		pstmt.execute();
		
		pstmt.close();
		
		
	}
	
}
