/*
 * Adds text and key-based access to the JDBC record it extends. joinFields and parseRow convert
 * the five fields (pages, title, note, url, author) to and from one delimited line in the same
 * order, mapping null to a decoded placeholder string and back. loadByKey runs a query supplied by
 * the caller, binds two string parameters, and fills the fields through the inherited readRow.
 */
package com.velronia.sradef.db;

import com.velronia.sradef.cache.TemplateRenderer;
import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import unnamed.StringDecoder;

public class KeyedRecord extends DbRecord5 {

	/**
	 * Constructor
	 */
	public KeyedRecord() {
		super();
	}

	/**
	 * Constructor
	 */
	public KeyedRecord(Connection cx) {
		super(cx);
	}

	/**
	 * Returns fields joined into single string
	 */
	public String joinFields(String delimiter) {
		StringBuffer joint = new StringBuffer();
		String blank = StringDecoder.m("");

		// Every field, the last included, is followed by the delimiter, so the result ends with
		// one; the field order matches token indexes 0 to 4 in parseRow.
		joint.append(pages == null ? blank : pages.toString()).append(delimiter);
		joint.append(title == null ? blank : title).append(delimiter);
		joint.append(note == null ? blank : note).append(delimiter);
		joint.append(url == null ? blank : url).append(delimiter);
		joint.append(author == null ? blank : author.toString()).append(delimiter);
		return joint.toString();
	}

	/**
	 * Loads a record with a query built from the given SQL; errors are logged
	 * 
	 * @param key
	 * @return
	 */
	public boolean loadByKey(String key, String sql, String crid) {

		// A record built without a connection is closed, so it returns false before any SQL runs.
		if (closed) {
			return false;
		}

		PreparedStatement stmt = null;
		ResultSet rs = null;

		// The caller's SQL is filtered by TemplateRenderer.filterUrl and given a decoded prefix;
		// it must take the key as parameter 1 and crid as parameter 2.
		sql = StringDecoder.m("") + TemplateRenderer.filterUrl(sql);
		boolean read = false;

		if (connection == null) {
			return false;
		}

		try {
			stmt = connection.prepareStatement(sql);

			if (key == null) {
				stmt.setNull(1, Types.VARCHAR);
			} else {
				stmt.setString(1, key);
			}

			if (crid == null) {
				stmt.setNull(2, Types.VARCHAR);
			} else {
				stmt.setString(2, crid);
			}

			rs = stmt.executeQuery();

			if (rs.next()) {
				readRow(rs);
				read = true;
			}
		} catch (SQLException ex) {
			// The SQLException is logged, not rethrown, so a failed query returns false; execution
			// then continues and sets the flags below.
			persisted = false;
			dirty = false;
			Logger2.write(40000, this, ex.getMessage(), ex);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex2) {
				// Nothing should be done here
			}
		}

		persisted = true;
		dirty = false;

		return read;
	}

	/**
	 * Converts string row delimited to fields
	 * 
	 * @param str
	 * @param delimiter
	 * @return
	 */
	public String parseRow(String str, String delimiter) {
		Tokenizer tk = new Tokenizer(str, delimiter, true);
		// With fewer than five tokens, the fields are left unchanged and a message built from the
		// input is returned; null is returned on success.
		if (tk.countTokens() < 5)
			return new StringBuilder(StringDecoder.m("")).append(str).toString();

		String blank = StringDecoder.m("");
		// A first token that is not numeric makes the Integer constructor throw
		// NumberFormatException after no field has yet changed.
		pages = tk.getToken(0).equals(blank) ? null : new Integer(tk.getToken(0));
		title = tk.getToken(1).equals(blank) ? null : tk.getToken(1);
		note = tk.getToken(2).equals(blank) ? null : tk.getToken(2);
		url = tk.getToken(3).equals(blank) ? null : tk.getToken(3);
		author = tk.getToken(4).equals(blank) ? null : tk.getToken(4);
		return null;
	}

}
