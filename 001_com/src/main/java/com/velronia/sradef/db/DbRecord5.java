package com.velronia.sradef.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import unnamed.StringDecoder;

public class DbRecord5 extends com.velronia.sradef.records.RecordView {

	/**
	 * SQL Statement for select
	 */
	protected String selectSql = null;

	/**
	 * SQL Statement for insert
	 */
	protected String insertSql = null;

	/**
	 * SQL Statement for update
	 */
	protected String updateSql = null;

	/**
	 * SQL Statement for delete
	 */
	protected String deleteSql = null;

	/**
	 * JDBC connection
	 */
	protected Connection connection;

	/**
	 * Close flag, set when no connection was given
	 */
	protected boolean closed;

	/**
	 * Whether record is persisted
	 */
	protected boolean persisted;

	public DbRecord5() {
		insertSql = null;
		updateSql = null;
		deleteSql = null;
		connection = null;
		closed = true;
		dirty = false;
		persisted = false;
	}

	public DbRecord5(Connection conn) {
		insertSql = null;
		updateSql = null;
		deleteSql = null;
		connection = conn;
		closed = false;
		dirty = false;
		persisted = false;
	}

	public boolean isPersisted() {
		return persisted;
	}

	/**
	 * Loads object by identifier
	 * 
	 * @throws SQLException
	 */
	public boolean loadById(Integer pages) throws SQLException {

		if (closed) {
			return false;
		}

		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean read = false;

		if (connection == null) {
			return false;
		}

		if (selectSql == null) {
			selectSql = buildSelectSql();
		}

		try {
			stmt = connection.prepareStatement(selectSql);

			if (pages == null) {
				stmt.setNull(1, Types.INTEGER);
			} else {
				stmt.setInt(1, pages.intValue());
			}

			rs = stmt.executeQuery();

			if (rs.next()) {
				readRow(rs);
				read = true;
			}
		} catch (SQLException ex) {
			dirty = false;
			persisted = false;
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

		dirty = false;
		persisted = true;
		return read;
	}

	/**
	 * Deletes object from the table using its ID. The assumption
	 * is that the data object property represents the same value which is
	 * in the table
	 * 
	 * @throws SQLException
	 */
	public boolean delete() throws SQLException {

		if (closed) {
			return false;
		}

		PreparedStatement stmt = null;
		if (connection == null) {
			return false;
		}

		if (deleteSql == null) {
			deleteSql = buildDeleteSql();
		}

		try {
			stmt = connection.prepareStatement(deleteSql);
			if (pages == null) {
				stmt.setNull(1, Types.INTEGER);
			} else {
				stmt.setInt(1, pages.intValue());
			}
			stmt.executeUpdate();
			stmt.close();
			persisted = false;
		} catch (SQLException ex) {
			throw ex;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex3) {
			}
		}
		return true;
	};

	/**
	 * Updates changes to object to the table The assumption is that the data
	 * object property represents the same value which is in the table
	 * 
	 * @throws SQLException
	 */
	public boolean update() throws SQLException {

		if (closed) {
			return false;
		}

		PreparedStatement stmt = null;

		if (connection == null) {
			return false;
		}

		if (updateSql == null) {
			updateSql = buildUpdateSql();
		}

		try {
			stmt = connection.prepareStatement(updateSql);

			if (title == null) {
				stmt.setNull(1, Types.VARCHAR);
			} else {
				stmt.setString(1, title);
			}

			if (note == null) {
				stmt.setNull(2, Types.VARCHAR);
			} else {
				stmt.setString(2, note);
			}

			if (url == null) {
				stmt.setNull(3, Types.VARCHAR);
			} else {
				stmt.setString(3, url);
			}

			if (author == null) {
				stmt.setNull(4, Types.VARCHAR);
			} else {
				stmt.setString(4, author);
			}

			if (pages == null) {
				stmt.setNull(5, Types.INTEGER);
			} else {
				stmt.setInt(5, version.intValue());
			}

			stmt.executeUpdate();
			stmt.close();
		} catch (SQLException e) {
			throw e;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex4) {
			}
		}

		version = pages;
		persisted = true;
		dirty = false;
		return true;
	}

	/**
	 * Inserts current object into a table. The assumption is that the data
	 * object property represents the same value which is in the table
	 * 
	 * @throws SQLException
	 */
	public boolean insert() throws SQLException {

		if (closed) {
			return false;
		}

		PreparedStatement stmt = null;
		if (connection == null) {
			return false;
		}

		try {
			connection.setAutoCommit(false);

			if (insertSql == null) {
				insertSql = buildInsertSql();
			}

			stmt = connection.prepareStatement(insertSql);

			if (title == null) {
				stmt.setNull(1, Types.VARCHAR);
			} else {
				stmt.setString(1, title);
			}
			if (note == null) {
				stmt.setNull(2, Types.VARCHAR);
			} else {
				stmt.setString(2, note);
			}
			if (url == null) {
				stmt.setNull(3, Types.VARCHAR);
			} else {
				stmt.setString(3, url);
			}
			if (author == null) {
				stmt.setNull(4, Types.VARCHAR);
			} else {
				stmt.setString(4, author);
			}

			stmt.executeUpdate();
			stmt.close();

			persisted = true;
			this.dirty = false;

			// Read back the generated id
			Statement dstmt = null;
			ResultSet rs = null;
			String lastIdSql = StringDecoder.m("");
			dstmt = connection.createStatement();
			rs = dstmt.executeQuery(lastIdSql);
			if (rs.next()) {
				pages = new Integer(rs.getInt(1));
			}
			rs.close();
			dstmt.close();

			version = pages;
			connection.commit();
			connection.setAutoCommit(true);
		} catch (SQLException ex) {
			connection.rollback();
			connection.setAutoCommit(true);
			throw ex;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex2) {
			}
		}
		return true;
	};

	/**
	 * Inserts without passing Autoincrement ID
	 * 
	 * @param description
	 * @param l
	 * @param l2
	 * @param i
	 * @return
	 */
	public boolean insertValues(String description, String l, String l2, String i) throws SQLException {
		this.title = description;
		note = l;
		url = l2;
		author = i;

		return insert();
	}

	/**
	 * Returns the flag that is cleared after each load and save
	 */
	public boolean isLoaded() {
		return dirty;
	};

	/**
	 * Reads the current object from a result set row
	 */
	public void readRow(ResultSet rs) throws SQLException {
		pages = new Integer(rs.getInt(StringDecoder.m("")));
		version = pages;
		title = rs.getString(StringDecoder.m(""));
		note = rs.getString(StringDecoder.m(""));
		url = rs.getString(StringDecoder.m(""));
		author = rs.getString(StringDecoder.m(""));
	}

	/**
	 * Builds insert sql
	 */
	protected String buildInsertSql() {
		StringBuffer insertSql = new StringBuffer(512);

		insertSql.append(StringDecoder.m(""));
		insertSql.append(StringDecoder.m(""));
		insertSql.append(StringDecoder.m(""));

		return insertSql.toString();
	}

	/**
	 * Builds update sql
	 */
	protected String buildUpdateSql() {
		StringBuffer updateSql = new StringBuffer(512);

		updateSql.append(StringDecoder.m(""));
		updateSql.append(StringDecoder.m(""));
		updateSql.append(StringDecoder.m(""));

		return updateSql.toString();
	}

	/**
	 * Builds select sql
	 */
	protected String buildSelectSql() {
		StringBuffer selectSql = new StringBuffer(512);

		selectSql.append(StringDecoder.m(""));
		selectSql.append(StringDecoder.m(""));
		selectSql.append(StringDecoder.m(""));

		return selectSql.toString();
	}

	/**
	 * Builds delete sql
	 */
	protected String buildDeleteSql() {
		StringBuffer deleteSql = new StringBuffer(512);

		deleteSql.append(StringDecoder.m(""));

		deleteSql.append(StringDecoder.m(""));

		return deleteSql.toString();
	}

}
