package com.velronia.sradef.db;

import com.velronia.sradef.cache.TemplateRenderer;
import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import unnamed.StringDecoder;

/**
 * This class extends the basic db record and provides name functionality
 */
public class NamedRecord extends DbRecord4 {

	public static final String EMPTY = "";

	/**
	 * Converts string row delimited to fields
	 * 
	 * @param str
	 * @param delimiter
	 * @return
	 */
	public String parseRow(String str, String delimiter) {
		Tokenizer tk = new Tokenizer(str, delimiter, true);
		if (tk.countTokens() < 5)
			return new StringBuilder(StringDecoder.m("")).append(str).toString();

		String blank = StringDecoder.m("");
		size = tk.getToken(0).equals(blank) ? null : new Integer(tk.getToken(0));
		rank = tk.getToken(1).equals(blank) ? new Integer(-1) : new Integer(tk.getToken(1));
		code = tk.getToken(2).equals(blank) ? null : tk.getToken(2);
		summary = tk.getToken(3).equals(blank) ? null : tk.getToken(3);
		label = tk.getToken(4).equals(blank) ? null : tk.getToken(4);
		return null;
	}

	/**
	 * Joins fields within the object
	 * 
	 * @param delimiter
	 * @return
	 */
	public String formatFields(String delimiter) {
		StringBuffer joint = new StringBuffer();
		String blank = StringDecoder.m("");

		joint.append(size == null ? blank : size.toString()).append(delimiter);
		joint.append(rank == null ? blank : rank.toString()).append(delimiter);
		joint.append(code == null ? blank : code.toString()).append(delimiter);
		joint.append(summary == null ? blank : summary).append(delimiter);
		joint.append(label == null ? blank : label.toString()).append(delimiter);

		return joint.toString();
	}

	/**
	 * Loads each record listed in the linked IDs and joins their display
	 * names, followed by the display name of this record
	 * 
	 * @param delimiter
	 * @return
	 */
	public String loadJoined(String delimiter) {
		StringBuffer joint = new StringBuffer();

		// The first token is skipped
		Tokenizer lidtk = new Tokenizer(summary, StringDecoder.m(""));
		for (int i = 1; i < lidtk.countTokens(); i++) {
			NamedRecord rfu = new NamedRecord(connection);
			try {
				if (rfu.findById(new Integer(lidtk.getToken(i))) == true) {
					if (joint.length() > 0) {
						joint.append(delimiter);
					}
					joint.append(rfu.getCode());
				}
			} catch (SQLException ex) {
				Logger2.write(40000, this, ex.getMessage(), ex);
			}
		}

		// Be careful joint could be blank
		if (joint.length() > 0) {

			joint.append(delimiter);
		}

		// Add current field
		joint.append(getCode());
		return joint.toString();
	}

	/**
	 * This method checks the number of used references
	 */
	public int countReferences() {
		ColumnListQuery query = new ColumnListQuery(connection);
		int references = 0;

		try {
			references = query.countRows(StringDecoder.m("") + size.intValue());
		} catch (SQLException ex) {
			Logger2.write(40000, this, ex.getMessage(), ex);
			references = 0;
		}

		return references;
	}

	/**
	 * Runs a statement keyed by the record id, then deletes the record
	 */
	@Override
	public boolean delete() throws SQLException {

		String sql = StringDecoder.m("") + size.intValue();
		Statement stmt = connection.createStatement();
		stmt.executeUpdate(sql);
		stmt.close();

		return super.delete();
	}

	public void reset() {
		connection = null;
		disabled = true;
	}

	/**
	 * Loads an object by its name
	 * 
	 * @throws SQLException
	 */
	public boolean loadByName(String namepk, String selectSql) throws SQLException {

		if (disabled)
			return false;

		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean b = false;
		if (connection == null) {
			return false;
		}

		selectSql = StringDecoder.m("") + TemplateRenderer.filterUrl(selectSql);

		try {
			stmt = connection.prepareStatement(selectSql);

			if (namepk == null) {
				stmt.setNull(1, Types.VARCHAR);
			} else {
				stmt.setString(1, namepk.toLowerCase());
			}

			rs = stmt.executeQuery();

			if (rs.next()) {
				load(rs);
				b = true;
			}
		} catch (SQLException ex) {
			stored = false;
			dirty = false;
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex2) {
			}
		}

		stored = true;
		dirty = false;
		return b;
	}

	public NamedRecord() {
		super();
	}

	public NamedRecord(Connection connection) {
		super(connection);
	}
}
