/*
 * Runs stored procedures and a name query through JDBC on a caller-owned connection, which these
 * methods never close.
 */
package com.velronia.sradef.procedures;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import unnamed.StringDecoder;

public class DatabaseProcedures {

	public void runWithName(Connection con, String name) throws SQLException {
		
		CallableStatement stmt = con.prepareCall(StringDecoder.decode(""));		
		stmt.setString(1, name);
		stmt.execute();
		stmt.close();
	}
	public List<String> listNames(Connection con) throws SQLException {
		
		List<String> values = new ArrayList<String>();
		String sql = StringDecoder.decode("");
		
		// Collects the first column of every row, in result order; no rows yields an empty list.
		for (ResultSet rs = con.createStatement().executeQuery(sql); rs.next(); ) {
			values.add(rs.getString(1));
		}
		return values;
	}
	public void runWithNames(Connection con, String name1, String name2) throws SQLException {		
		CallableStatement stmt = con.prepareCall(StringDecoder.decode(""));		
		stmt.setString(1, name1);
		stmt.setString(2, name2);
		// The third parameter is always bound to zero, whatever names are passed.
		stmt.setShort(3, (short) 0);
		stmt.execute();
		stmt.close();
		
	}
}
