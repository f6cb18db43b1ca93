/*
 * Maps one database row with five data columns onto the inherited record fields, and runs select,
 * insert, update and delete statements for it over a JDBC connection. Each statement's SQL text is
 * built once on first use and then cached in a field. findById and loadFrom fill the fields from a
 * row, save inserts them and reads a generated value back into limit and sequence, update binds
 * them plus sequence, and delete binds limit. Every database method returns false without touching
 * the connection when the record is disabled or has no connection, and the saved and changed flags
 * record each outcome.
 */
package com.velronia.sradef.records;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class TableRecord extends DataRecord {

	/**
	 * Shared by all statements; save switches its auto-commit off and back on around the insert.
	 */
	protected java.sql.Connection connection;

	/**
	 * Null until findById first builds the select text; later calls reuse it.
	 */
	protected String selectSql = null;

	/**
	 * Each SQL field below is filled by its build method on first use and reused afterwards.
	 */
	protected String insertSql;

	protected String updateSql;

	protected String deleteSql;

	/**
	 * When true, findById, save, delete and update return false at once; only the no-argument
	 * constructor sets it.
	 */
	protected boolean disabled;

	/**
	 * Set true after findById, save or update complete, and false after delete or a failed
	 * findById.
	 */
	protected boolean saved;

	public boolean isSaved() {
		return this.saved;
	}

	/**
	 * Stores the five values and then calls save, so each call runs an insert and returns save's
	 * result; false means disabled or no connection.
	 */
	public boolean setValues(String code0, String note0, String title0, Integer count0, Timestamp createdAt0)
			throws SQLException {
		this.code = code0;
		this.note = note0;

		this.title = title0;
		this.count = count0;
		this.createdAt = createdAt0;

		return save();
	}

	protected String buildSelectSql() {
		StringBuffer sb = new StringBuffer(512);

		sb.append(unnamed.StringDecoder.decode(""));
		sb.append(unnamed.StringDecoder.decode(""));
		sb.append(unnamed.StringDecoder.decode(""));

		return sb.toString();
	}

	/**
	 * Disabled and without a connection, this record makes every database method return false.
	 */
	public TableRecord() {
		connection = null;
		disabled = true;
		changed = false;
		saved = false;
	}

	/**
	 * A null conn still leaves the record enabled, but each database method then returns false at
	 * the connection check.
	 */
	public TableRecord(java.sql.Connection conn) {
		connection = conn;

		disabled = false;
		changed = false;
		saved = false;
	}

	/**
	 * Binds id as the sole parameter (null becomes SQL NULL) and loads only the first matching
	 * row; returns whether a row was read.
	 */
	public boolean findById(Integer id) throws SQLException {

		boolean partyRead = false;
		PreparedStatement pStatement = null;
		ResultSet rs = null;

		if (disabled) {
			return false;
		}

		if (connection == null) {
			return false;
		}

		if (selectSql == null) {
			selectSql = buildSelectSql();
		}

		try {
			pStatement = connection.prepareStatement(selectSql);
			if (id == null) {
				pStatement.setNull(1, java.sql.Types.INTEGER);
			} else {
				pStatement.setInt(1, id);
			}

			rs = pStatement.executeQuery();
			if (rs.next()) {
				loadFrom(rs);
				partyRead = true;
			}
		} catch (SQLException e) {
			// A failed query clears both flags before rethrowing, so the record no longer claims
			// to match the database.
			changed = false;
			saved = false;
			throw e;
		} finally {
			// Close failures are ignored so they cannot hide the query result or the original
			// exception.
			try {
				if (rs != null) {
					rs.close();
				}
				if (pStatement != null) {
					pStatement.close();
				}
			} catch (SQLException sqles) {
			}
		}

		// Also reached when no row matched, so saved becomes true while the method returns false.
		changed = false;
		saved = true;

		return partyRead;
	}

	@Override
	public boolean isChanged() {
		return changed;
	}

	protected String buildUpdateSql() {
		StringBuffer sb = new StringBuffer(512);

		sb.append(unnamed.StringDecoder.decode(""));
		sb.append(unnamed.StringDecoder.decode(""));
		sb.append(unnamed.StringDecoder.decode(""));

		return sb.toString();
	}

	public boolean save() throws SQLException {

		PreparedStatement pStatement = null;

		if (disabled) {
			return false;
		}

		if (connection == null) {
			return false;
		}

		try {
			// Auto-commit is off so the insert and the key query commit or roll back together.
			connection.setAutoCommit(false);
			if (insertSql == null) {
				insertSql = buildInsertSql();
			}

			pStatement = connection.prepareStatement(insertSql);

			if (code == null) {
				pStatement.setNull(1, java.sql.Types.VARCHAR);
			} else {
				pStatement.setString(1, code);
			}

			if (note == null) {
				pStatement.setNull(2, java.sql.Types.VARCHAR);
			} else {
				pStatement.setString(2, note);
			}

			if (title == null) {
				pStatement.setNull(3, java.sql.Types.VARCHAR);
			} else {
				pStatement.setString(3, title);
			}

			if (count == null) {
				pStatement.setNull(4, java.sql.Types.INTEGER);
			} else {
				pStatement.setInt(4, count);
			}

			if (createdAt == null) {
				pStatement.setNull(5, java.sql.Types.TIMESTAMP);
			} else {
				pStatement.setTimestamp(5, createdAt);
			}

			pStatement.executeUpdate();
			pStatement.close();

			saved = true;
			changed = false;

			// The first column of the first result row becomes limit; if the query yields no row,
			// limit keeps its earlier value.
			String idQuery = unnamed.StringDecoder.decode("");
			Statement st = connection.createStatement();
			ResultSet idRS = st.executeQuery(idQuery);
			if (idRS.next()) {
				this.limit = new Integer(idRS.getInt(1));
			}
			idRS.close();
			st.close();

			// sequence mirrors limit after an insert, the same as after loadFrom.
			sequence = this.limit;

			connection.commit();
			connection.setAutoCommit(true);
		} catch (SQLException e) {
			// Undoes the insert and restores auto-commit before rethrowing.
			connection.rollback();
			connection.setAutoCommit(true);
			throw e;
		} finally {
			try {
				if (pStatement != null) {
					pStatement.close();
				}
			} catch (SQLException sqles) {
			}
		}
		return true;
	}

	protected String buildInsertSql() {
		StringBuffer sb = new StringBuffer(512);

		sb.append(unnamed.StringDecoder.decode(""));
		sb.append(unnamed.StringDecoder.decode(""));
		sb.append(unnamed.StringDecoder.decode(""));

		return sb.toString();
	}

	protected String buildDeleteSql() {
		StringBuffer sb = new StringBuffer(512);

		sb.append(unnamed.StringDecoder.decode(""));
		sb.append(unnamed.StringDecoder.decode(""));

		return sb.toString();
	}

	/**
	 * Copies one row into the fields, looking up each column by name; getInt gives 0 for SQL NULL,
	 * so limit and count are never null afterwards.
	 */
	public void loadFrom(ResultSet rs) throws SQLException {
		limit = new Integer(rs.getInt(unnamed.StringDecoder.decode("")));
		sequence = this.limit;

		code = rs.getString(unnamed.StringDecoder.decode(""));
		note = rs.getString(unnamed.StringDecoder.decode(""));

		title = rs.getString(unnamed.StringDecoder.decode(""));
		count = new Integer(rs.getInt(unnamed.StringDecoder.decode("")));
		createdAt = rs.getTimestamp(unnamed.StringDecoder.decode(""));

	}

	/**
	 * Binds limit as the only parameter and returns true once the statement runs, however many
	 * rows it affected; the in-memory fields are kept.
	 */
	public boolean delete() throws SQLException {

		PreparedStatement pStatement = null;

		if (disabled) {
			return false;
		}

		if (connection == null) {
			return false;
		}

		if (deleteSql == null) {
			deleteSql = buildDeleteSql();
		}

		try {
			pStatement = connection.prepareStatement(deleteSql);

			if (limit == null) {
				pStatement.setNull(1, java.sql.Types.INTEGER);
			} else {
				pStatement.setInt(1, limit);
			}

			pStatement.executeUpdate();
			pStatement.close();

			// Only saved is cleared; changed is left as it was.
			saved = false;

		} catch (SQLException e) {
			throw e;
		} finally {
			try {
				if (pStatement != null) {
					pStatement.close();
				}
			} catch (SQLException sqles) {
			}
		}

		return true;
	}

	/**
	 * Binds the five data fields in the same order as save, then binds sequence as parameter 6
	 * whenever limit is non-null. For example, loading a row whose key is 7 and then setting limit
	 * to 9 binds 7, after which sequence becomes 9.
	 */
	public boolean update() throws SQLException {
		boolean partyUpdated = false;

		PreparedStatement pStatement = null;

		if (disabled) {
			return false;
		}

		if (connection == null) {
			return false;
		}

		if (updateSql == null) {
			updateSql = buildUpdateSql();
		}

		try {
			pStatement = connection.prepareStatement(updateSql);

			if (code == null) {
				pStatement.setNull(1, java.sql.Types.VARCHAR);
			} else {
				pStatement.setString(1, code);
			}

			if (note == null) {
				pStatement.setNull(2, java.sql.Types.VARCHAR);
			} else {
				pStatement.setString(2, note);
			}

			if (title == null) {
				pStatement.setNull(3, java.sql.Types.VARCHAR);
			} else {
				pStatement.setString(3, title);
			}

			if (count == null) {
				pStatement.setNull(4, java.sql.Types.INTEGER);
			} else {
				pStatement.setInt(4, count);
			}

			if (createdAt == null) {
				pStatement.setNull(5, java.sql.Types.TIMESTAMP);
			} else {
				pStatement.setTimestamp(5, createdAt);
			}

			if (limit == null) {
				pStatement.setNull(6, java.sql.Types.INTEGER);
			} else {
				pStatement.setInt(6, this.sequence);
			}

			pStatement.executeUpdate();
			pStatement.close();

			// Moves sequence up to limit, so the next update binds the value that limit holds now.
			this.sequence = this.limit;

			partyUpdated = true;

			saved = true;
			changed = false;

		} catch (SQLException e) {
			throw e;
		} finally {
			try {
				if (pStatement != null) {
					pStatement.close();
				}
			} catch (SQLException sqles) {
			}
		}

		return partyUpdated;
	}
}
