/*
 * Maps one database row, an integer key plus rank, code, summary and label, onto the inherited
 * snapshot fields and persists it over JDBC. Each of insert, update, delete and findById builds
 * its SQL text once through the matching build method, caches it in a field, then binds parameters
 * by position. The data fields go first in the order rank, code, summary, label; the key comes
 * last for update and alone for delete and select. load copies a result row into the fields for
 * findById. Every persistence call returns false without touching the database while the record is
 * disabled or has no connection.
 */
package com.velronia.sradef.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import unnamed.StringDecoder;

public class DbRecord4 extends com.velronia.sradef.records.RecordSnapshot {

	protected Connection connection;
	/**
	 * Set true by insert, findById and update, and cleared by delete.
	 */
	protected boolean    stored;
	/**
	 * While true, every persistence method returns false at once; the no-argument constructor sets
	 * it and the Connection constructor clears it.
	 */
	protected boolean    disabled;


	/**
	 * Built lazily and cached, so each build method runs at most once per instance.
	 */
	protected String selectSql = null;
	protected String updateSql = null;
	protected String deleteSql = null;
	protected String insertSql = null;

	/**
	 * Creates a detached record that stays disabled, so every persistence call returns false.
	 */
	public DbRecord4() {
		connection = null;
		disabled   = true;
		dirty   = false;
		stored     = false;
	}
	/**
	 * Maps newsequence to rank, newlabel to code, newcaption to summary and newtype to label, then
	 * returns whatever insert returns.
	 */
	public boolean setValuesAndInsert(Integer newsequence, String newlabel, String newcaption, String newtype) throws SQLException {
		rank = newsequence;
		code = newlabel;
		summary = newcaption;
		label = newtype;
		return insert();
	}

	/**
	 * Enables persistence on conn; a null conn still makes each database method return false.
	 */
	public DbRecord4(Connection conn) {
		connection = conn;
		disabled      = false;
		dirty      = false;
		stored        = false;
	}

	public boolean isStored() {
		return stored;
	}

	public boolean isModified() {
		return dirty;
	}

	/**
	 * Runs the insert and the key lookup in one transaction with auto-commit off, and turns
	 * auto-commit back on afterwards whether it succeeds or fails. On SQLException it rolls back
	 * and rethrows, so a failure shows up as the exception rather than as a false result.
	 */
	public boolean insert() throws SQLException {
		if (disabled) return false;

		PreparedStatement statement = null;
		if (connection==null) return false;

		boolean ok = false;
		try {
			connection.setAutoCommit(false);
			if (insertSql==null) insertSql = buildInsertSql();
			statement = connection.prepareStatement(insertSql);

			// Binding order must match buildInsertSql: 1 rank, 2 code, 3 summary, 4 label, with
			// nulls bound using explicit SQL types.
			if (rank==null) statement.setNull(1, java.sql.Types.INTEGER);
			else  statement.setInt(1, rank);

			if (code==null) statement.setNull(2, java.sql.Types.VARCHAR);
			else  statement.setString(2, code);

			if (summary==null) statement.setNull(3, java.sql.Types.VARCHAR);
			else  statement.setString(3, summary);

			if (label==null) statement.setNull(4, java.sql.Types.VARCHAR);
			else  statement.setString(4, label);

			statement.executeUpdate();
			statement.close();
			stored = true;
			dirty = false;

			// Get the id
			String SQL = StringDecoder.m("");
			// A separate plain statement reads the new key from column 1 of the first row into
			// size; if no row comes back, size keeps its previous value.
			Statement s = connection.createStatement();
			ResultSet rs = s.executeQuery(SQL);
			if (rs.next()) size = new Integer(rs.getInt(1));
			rs.close();
			s.close();
			// weight is kept equal to size because update binds weight as its key parameter.
			weight = size;


			ok = true;
			connection.commit();
			connection.setAutoCommit(true);
		} catch (SQLException e) {
			connection.rollback();
			connection.setAutoCommit(true);
			throw e;
		} finally {
			// The statement was already closed on the normal path, and closing it again is a no-op
			// under JDBC. Close errors are swallowed so they cannot replace an exception already
			// being thrown.
			try {
				if (statement!=null) statement.close();
			} catch (SQLException e) {
			}
		}
		return ok;
	}

	/**
	 * Joins three decoded fragments; findById binds exactly one integer parameter to the result.
	 */
	protected String  buildSelectSql() {
		StringBuffer sb = new StringBuffer(512);
		sb.append(StringDecoder.m(""));
		sb.append(StringDecoder.m(""));
		sb.append(StringDecoder.m(""));
		return sb.toString();
	}
	/**
	 * The resulting statement must take four parameters in the order insert binds them.
	 */
	protected String  buildInsertSql() {
		StringBuffer sb = new StringBuffer(512);
		sb.append(StringDecoder.m(""));
		sb.append(StringDecoder.m(""));
		sb.append(StringDecoder.m(""));
		return sb.toString();
	}

	/**
	 * The resulting statement takes five parameters: the four data fields, then the key.
	 */
	protected String buildUpdateSql() {
		StringBuffer sb = new StringBuffer(512);
		sb.append(StringDecoder.m(""));
		sb.append(StringDecoder.m(""));
		sb.append(StringDecoder.m(""));
		return sb.toString();
	}

	/**
	 * Deletes the row keyed by size under the connection's current auto-commit setting. stored is
	 * cleared only on success and dirty is left as it was.
	 */
	public boolean delete() throws SQLException {
		if (disabled) return false;

		PreparedStatement statement = null;
		if (connection==null) return false;

		boolean ok = false;

		if (deleteSql==null) deleteSql = buildDeleteSql();
		try {
			statement = connection.prepareStatement(deleteSql);

			if (size==null) statement.setNull(1, java.sql.Types.INTEGER);
			else  statement.setInt(1, size);

			statement.executeUpdate();
			statement.close();
			stored = false;

			ok = true;
		} catch (SQLException e) {
			throw e;
		} finally {
			try {
				if (statement!=null) statement.close();
			} catch (SQLException e) {
			}
		}
		return ok;
	}

	/**
	 * The resulting statement takes a single integer key parameter.
	 */
	protected String buildDeleteSql() {
		StringBuffer sb = new StringBuffer(512);
		sb.append(StringDecoder.m(""));
		sb.append(StringDecoder.m(""));
		return sb.toString();
	}

	/**
	 * Returns whether a row matched id and loads it through load; on SQLException it clears stored
	 * and dirty before rethrowing.
	 */
	public boolean findById(Integer id) throws SQLException {
		if (disabled) return false;

		PreparedStatement statement = null;
		ResultSet resultSet = null;
		if (connection==null) return false;

		boolean found = false;

		if (selectSql==null) selectSql = buildSelectSql();
		try {
			statement = connection.prepareStatement(selectSql);

			if (id==null) statement.setNull(1, java.sql.Types.INTEGER);
			else  statement.setInt(1, id);

			resultSet = statement.executeQuery();
			if (resultSet.next()) {
				load(resultSet);
				found = true;
			}
		} catch (SQLException e) {
			stored = false;
			dirty = false;
			throw e;
		} finally {
			try {
				if (resultSet!=null) resultSet.close();
				if (statement!=null) statement.close();
			} catch (SQLException e) {
			}
		}
		// Reached after any lookup that did not throw, matched or not.
		stored = true;
		dirty = false;

		return found;
	}

	/**
	 * Writes the four data fields back under the key and then resyncs weight to size.
	 */
	public boolean update() throws SQLException {
		if (disabled) return false;

		PreparedStatement statement = null;
		if (connection==null) return false;

		boolean ok = false;

		if (updateSql==null) updateSql = buildUpdateSql();
		try {
			statement = connection.prepareStatement(updateSql);

			if (rank==null) statement.setNull(1, java.sql.Types.INTEGER);
			else  statement.setInt(1, rank);

			if (code==null) statement.setNull(2, java.sql.Types.VARCHAR);
			else  statement.setString(2, code);

			if (summary==null) statement.setNull(3, java.sql.Types.VARCHAR);
			else  statement.setString(3, summary);

			if (label==null) statement.setNull(4, java.sql.Types.VARCHAR);
			else  statement.setString(4, label);

			if (size==null) statement.setNull(5, java.sql.Types.INTEGER);
			else  statement.setInt(5, weight);

			statement.executeUpdate();
			statement.close();

			ok = true;
		} catch (SQLException e) {
			throw e;
		} finally {
			try {
				if (statement!=null) statement.close();
			} catch (SQLException e) {
			}
		}
		weight = size;
		stored = true;
		dirty = false;

		return ok;
	}
	/**
	 * Reads five named columns. getInt returns 0 for SQL NULL, so a null key or rank becomes 0
	 * rather than null.
	 */
	public void  load(ResultSet rs) throws SQLException {
		size = new Integer(rs.getInt(StringDecoder.m("")));
		weight = size;
		rank = new Integer(rs.getInt(StringDecoder.m("")));
		code = rs.getString(StringDecoder.m(""));
		summary = rs.getString(StringDecoder.m(""));
		label = rs.getString(StringDecoder.m(""));
	}
}
