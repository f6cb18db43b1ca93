/*
 * Maps five record fields to and from delimited text and can fill them from one database row.
 * parse and toDelimited use the same field order: pages, title, note, url, author. A decoded
 * marker string stands for null in both directions. findRecord builds its SQL from the caller's
 * operator text and fills the fields through readFields.
 */
package com.velronia.sradef.records;

import com.velronia.util.Tokenizer;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.util.TemplateRenderer;
import unnamed.StringDecoder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class DelimitedRecord extends DbRecord2 {
	public DelimitedRecord() {}
	public DelimitedRecord(Connection c) {
		super(c);
	}
	/**
	 * Returns null on success. With fewer than five tokens it returns a message ending in the
	 * input and leaves the fields unchanged.
	 */
	public String parse(String str, String del) {

		Tokenizer t = new Tokenizer(str, del, true);
		if (t.getTokenCount() < 5) {
			StringBuilder sb = new StringBuilder(StringDecoder.decode(""));
			sb.append(str);
			return sb.toString();
		}
		String s = StringDecoder.decode("");
		
		// A first token that is neither the marker nor numeric makes Integer.valueOf throw
		// NumberFormatException.
		pages = t.getToken(0).equals(s) ? null : Integer.valueOf(t.getToken(0));
		title = t.getToken(1).equals(s) ? null : t.getToken(1);
		note = t.getToken(2).equals(s) ? null : t.getToken(2);
		url = t.getToken(3).equals(s) ? null : t.getToken(3);
		author = t.getToken(4).equals(s) ? null : t.getToken(4);
		
	    return null;
	}
	
    /**
     * Every field, the last one included, is followed by del, so the output ends with the
     * delimiter.
     */
    public String toDelimited(String del) {
		StringBuffer sb;
		
		sb = new StringBuffer();
		String s = StringDecoder.decode("");
		
		sb.append(pages == null ?       s : pages.toString()      ).append(del);		
		sb.append(title == null ? s : title ).append(del);
		sb.append(note == null ?  s : note  ).append(del);
		sb.append(url == null ?         s : url        ).append(del);
		sb.append(author == null ?   s : author.toString()).append(del);
	
		return sb.toString();
	}
	
    /**
     * Returns false if the record is read-only or has no connection. It returns true only when a
     * row matched and was read.
     */
    public boolean findRecord(String field, String val, String operator) {
    	if (readOnly) {
    		return false;
    	}
    	
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuilder sb = new StringBuilder(StringDecoder.decode(""));
		// The wrapped operator text is added to a fixed prefix, and field and val are bound as
		// parameters 1 and 2.
		sb.append(TemplateRenderer.wrapValue(operator));
		operator = sb.toString();
		boolean sts = false;
		
		if (connection == null) {
			return false;
		}
		
		try {
			ps = connection.prepareStatement(operator);
			if (field == null) {
				ps.setNull(1, Types.VARCHAR);
			} else {
				ps.setString(1, field);
			}

			if (val == null) {
				ps.setNull(2, Types.VARCHAR);
			} else {
				ps.setString(2, val);
			}
			
			rs = ps.executeQuery();
			
			if (rs.next()) {
				readFields(rs);
				// fill up the data structures
				sts = true;
			}
		} catch (SQLException e) {
			synced = false;
			dirty = false;
			PerfLog.logAt(40000, this, e.getMessage(), e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException sqle) {
			}
		}
		
		synced = true;
		dirty = false;
		return sts;
    }
}
