/*
 * Turns a numeric account id into a text path of its ancestors. resolvePath checks the id and
 * borrows a pooled connection, buildPath loads the account and walks up its parent chain, and
 * parseLabel shortens each ancestor's label. Every failure path returns an empty string.
 */
package com.velronia.sradef.util;

import com.velronia.perflog.PerfLog;
import com.velronia.pool.ConnectionPool;
import com.velronia.sradef.records.Account;
import com.velronia.util.Tokenizer;
import com.velronia.util.FileUtils2;

import java.sql.Connection;
import java.sql.SQLException;

import unnamed.StringDecoder;

public class CategoryPathResolver {
	
	public String resolvePath(String idStr) {
		
		if (!FileUtils2.isNumeric(idStr)) {
			return "";
			
		}
	
		Connection conn = null;
		try {
			conn = ConnectionPool.getInstance().getConnection();
		} catch (SQLException e1) {
			PerfLog.logAt(40000, this, e1.getMessage(), e1);
			return "";
		}
		
		// From here on, the connection goes back to the pool in finally on every path; a failed
		// acquire has already returned above.
		try {
			return buildPath(conn, Integer.parseInt(idStr));
		}catch (Exception e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		}finally{
			ConnectionPool.getInstance().releaseConnection(conn);
		}
		
		return "";
	}
	
	private String buildPath(Connection conn, int id) throws SQLException {
		
		Account account = new Account(conn);
		String path = "";
			
		if (account.load(new Integer(id))) {

			// The account itself is left out. Each parent is prepended, so the farthest ancestor
			// reached ends up leftmost, and at most 10 ancestors are included.
			Account parent = account.getParent();
			for (int i = 0; i < 10 ; i ++ ) { // at most 10 levels
				if (parent == null) {
					return path;
				}
				path = StringDecoder.decode("") + parent.getIdentifier() + StringDecoder.decode("") + parseLabel(parent.getLabel()) + StringDecoder.decode("") + path;
				parent = parent.getParent();
				if (parent != null) {
					path = StringDecoder.decode("") + path;
				}
			}
			
		}
		return path;
	}
	
	private String parseLabel(String label) {
		
		// keep only the part in front of the first dash or colon
		if (label == null) return "";
		
		// A dash wins over a colon: for "Sales - East", idx is 6, and substring(0, 5) trimmed
		// gives "Sales".
		int idx = label.indexOf('-');
		if (idx == -1) {
			idx = label.indexOf(':');
		}
		if (idx >= 0) {
			return label.substring(0, idx-1).trim();
		}
		
		// no dash? join the first two tokens
		Tokenizer cl = new Tokenizer(label, StringDecoder.decode(""));
		if(cl.countTokens() > 1) {
			return  cl.getToken(0) + StringDecoder.decode("") + cl.getToken(1);
		}
		
		return label.trim();
	}
	
}
