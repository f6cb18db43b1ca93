/*
 * Persists the inherited rank, code, summary, label and size fields through a JDBC connection. It
 * supports insert, delete, load by id, and an insert that reads back a generated id into size.
 * Each SQL string is built from decoded fragments on first use and cached in its field. The
 * insert, delete and load methods return false without touching the database when the record has
 * no connection. After inserts and loads, weight is set equal to size.
 */
package com.velronia.sradef.records;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import unnamed.StringDecoder;

/**
 * A database record with insert, delete and load-by-id operations.
 */

public class DbRecord extends RecordSnapshot {

	/**
	 * True only for records made with the no-arg constructor, and it makes the insert, delete and
	 * load methods return false.
	 */
	protected boolean closed;
	protected Connection connection;
	/**
	 * Set true by successful inserts and by loads that do not throw, and set false by delete or by
	 * a load that throws.
	 */
	protected boolean saved;

	// SQL statements
	protected String selectSql = null;

	public DbRecord(Connection connection) {
		super();
		this.connection = connection;
		this.closed = false;
		this.dirty = false;
		this.saved = false;
	}

	/**
	 * Leaves the record closed and without a connection, so it can hold data but not persist it.
	 */
	public DbRecord() {
		super();
		this.connection = null;
		this.closed = true;
		this.dirty = false;
		this.saved = false;
	}

	protected String insertSql = null;

	/**
	 * Inserts the record into the database directly
	 */
	public boolean insert() throws SQLException {
		if (closed)
			return false;
		PreparedStatement ps = null;
		if (connection == null)
			return false;
		try {
			if (insertSql == null)
				insertSql = buildInsertSql();
			try {
				ps = connection.prepareStatement(insertSql);
				// Parameters 1 to 5 are rank, code, summary, label and size, the order the built
				// insert statement must expect. Null fields are bound as SQL NULL with the
				// matching type.
				if (rank == null)
					ps.setNull(1, Types.INTEGER);
				else
					ps.setInt(1, rank.intValue());
				if (code == null)
					ps.setNull(2, Types.VARCHAR);
				else
					ps.setString(2, code);
				if (summary == null)
					ps.setNull(3, Types.VARCHAR);
				else
					ps.setString(3, summary);
				if (label == null)
					ps.setNull(4, Types.VARCHAR);
				else
					ps.setString(4, label);
				if (size == null)
					ps.setNull(5, Types.INTEGER);
				else
					ps.setInt(5, size.intValue());
				ps.executeUpdate();
				// Closing and nulling the statement here keeps the finally block from closing it a
				// second time.
				ps.close();
				ps = null;
				// weight is kept equal to size after a successful insert, as it is after a load.
				this.weight = this.size;
				this.saved = true;
				this.dirty = false;
				return true;
			} catch (SQLException se) {
				throw se;
			}
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (SQLException se2) {
			}
		}
	}

	public boolean isSaved() {
		return saved;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	// -------------------------------------------------------
	// Delete from table row
	// -------------------------------------------------------

	protected String deleteSql = null;

	/**
	 * Deletes by binding size as the only parameter. saved becomes false, but dirty is left as it
	 * was.
	 */
	public boolean delete() throws SQLException {
		if (closed)
			return false;
		PreparedStatement ps = null;
		if (connection == null)
			return false;
		try {
			if (deleteSql == null)
				deleteSql = buildDeleteSql();
			try {
				ps = connection.prepareStatement(deleteSql);
				if (size == null)
					ps.setNull(1, Types.INTEGER);
				else
					ps.setInt(1, size.intValue());
				ps.executeUpdate();
				ps.close();
				ps = null;
				this.saved = false;
				return true;
			} catch (SQLException se) {
				throw se;
			}
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (SQLException se2) {
			}
		}
	}

	/**
	 * Builds the SQL statement for insert query and returns it
	 */
	protected String buildInsertSql() {
		// Concatenates three decoded fragments, which must together hold five placeholders in the
		// order insert binds them.
		StringBuffer query = new StringBuffer(512);
		query.append(StringDecoder.decode(""));
		query.append(StringDecoder.decode(""));
		query.append(StringDecoder.decode(""));
		return query.toString();
	}

	/**
	 * Its single placeholder is bound to the id passed to loadById.
	 */
	protected String buildSelectSql() {
		StringBuffer query = new StringBuffer(512);
		query.append(StringDecoder.decode(""));
		query.append(StringDecoder.decode(""));
		query.append(StringDecoder.decode(""));
		return query.toString();
	}

	/**
	 * Its single placeholder is bound to size by delete.
	 */
	protected String buildDeleteSql() {
		StringBuffer query = new StringBuffer(512);
		query.append(StringDecoder.decode(""));
		query.append(StringDecoder.decode(""));
		return query.toString();
	}

	/**
	 * Columns are read by decoded names. getInt returns 0 for SQL NULL, so a null rank or id
	 * arrives as 0 rather than null.
	 */
	public void loadFromResultSet(ResultSet rs) throws SQLException {
		size = new Integer(rs.getInt(StringDecoder.decode("")));
		weight = size;

		rank = new Integer(rs.getInt(StringDecoder.decode("")));

		code = rs.getString(StringDecoder.decode(""));

		summary = rs.getString(StringDecoder.decode(""));

		label = rs.getString(StringDecoder.decode(""));
	}

	/**
	 * Loads only the first matching row. saved becomes true and dirty false after any query that
	 * did not throw, whether or not a row was found, so the returned flag tells whether data was
	 * read.
	 */
	public boolean loadById(Integer idRecord) throws SQLException {
		if (closed)
			return false;
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean fileRead = false; // true when a row was found

		if (connection == null)
			return false;
		try {
			if (selectSql == null)
				selectSql = buildSelectSql();

			try {
				ps = connection.prepareStatement(selectSql);
				if (idRecord == null)
					ps.setNull(1, Types.INTEGER);
				else
					ps.setInt(1, idRecord.intValue());
				rs = ps.executeQuery();
				if (rs.next()) {
					loadFromResultSet(rs);
					fileRead = true;
				}
			} catch (SQLException se) {
				this.saved = false;
				this.dirty = false;
				throw se;
			}
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
			} catch (SQLException se2) {
			}
		}
		this.saved = true;
		this.dirty = false;
		return fileRead;
	}

	/**
	 * Overwrites the four content fields and inserts them through insertWithGeneratedKey, which
	 * fills size with the id it reads back.
	 */
	public boolean setAndInsert(Integer rank, String code, String summary, String label) throws SQLException {
		this.rank = rank;
		this.code = code;
		this.summary = summary;
		this.label = label;
		return insertWithGeneratedKey();
	}

	protected String keyedInsertSql = null;

	/**
	 * Unlike buildInsertSql, this statement takes four parameters and no size.
	 */
	protected String buildKeyedInsertSql() {
		StringBuffer query = new StringBuffer(512);
		query.append(StringDecoder.decode(""));
		query.append(StringDecoder.decode(""));
		query.append(StringDecoder.decode(""));
		return query.toString();
	}

	/**
	 * Inserts the record in a transaction and reads back the generated id
	 */
	public boolean insertWithGeneratedKey() throws SQLException {
		if (closed)
			return false;
		PreparedStatement ps = null;
		if (connection == null)
			return false;
		try {
			// Auto-commit is turned off so the insert and the id query run in one transaction and
			// are committed or rolled back together.
			connection.setAutoCommit(false);
			if (keyedInsertSql == null)
				keyedInsertSql = buildKeyedInsertSql();
			ps = connection.prepareStatement(keyedInsertSql);
			if (rank == null)
				ps.setNull(1, Types.INTEGER);
			else
				ps.setInt(1, rank.intValue());
			if (code == null)
				ps.setNull(2, Types.VARCHAR);
			else
				ps.setString(2, this.code);
			if (summary == null)
				ps.setNull(3, Types.VARCHAR);
			else
				ps.setString(3, this.summary);
			if (label == null)
				ps.setNull(4, Types.VARCHAR);
			else
				ps.setString(4, this.label);
			ps.executeUpdate();
			ps.close();
			ps = null;
			this.saved = true;
			this.dirty = false;

			// A second decoded query runs on a plain Statement, and the first column of its first
			// row becomes size. If it returns no row, size keeps its previous value.
			String sql = StringDecoder.decode("");

			Statement st = connection.createStatement();
			ResultSet rs = st.executeQuery(sql);
			if (rs.next())
				this.size = new Integer(rs.getInt(1));
			rs.close();
			st.close();
			this.weight = size;

			connection.commit();
			connection.setAutoCommit(true);
			return true;
		} catch (SQLException se) {
			// On any SQLException the transaction is rolled back and auto-commit is switched back
			// on before the exception is rethrown.
			connection.rollback();
			connection.setAutoCommit(true);
			throw se;
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (SQLException se2) {
			}
		}
	}

}
