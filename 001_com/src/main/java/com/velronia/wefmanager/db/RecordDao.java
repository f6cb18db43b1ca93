/*
 * Maps one database row onto the fields inherited from FileRecord and reads, inserts, updates and
 * deletes that row through JDBC prepared statements. A caller builds the object with a Connection
 * and then calls loadById, insert, assignAndUpdate or update, or deleteById. The no-argument
 * constructor leaves the object detached, so every database method returns false. Each operation's
 * SQL text is built once by its matching build method and cached in a field for later calls. The
 * write methods bind the same nineteen field values in one fixed order, which must match the
 * placeholder order in the built SQL, and the loaded and modified flags record the outcome of the
 * last operation.
 */
package com.velronia.wefmanager.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

// This class is used as a data access object for talking with the database

public class RecordDao extends FileRecord {

	/**
	 * This is the database connection object that was passed to the constructor.
	 */
	protected Connection connection;

	/**
	 * SQL text used by insert(). Built on first use.
	 */
	protected String insertSql = null;

	/**
	 * SQL text used by update(). Built on first use.
	 */
	protected String updateSql = null;

	/**
	 * SQL text used by loadById(). Built on first use.
	 */
	protected String selectSql = null;

	/**
	 * SQL text used by deleteById(). Built on first use.
	 */
	protected String deleteSql = null;

	/**
	 * True when this object was created without a JDBC connection; the database
	 * operations then do nothing and return false.
	 */
	protected boolean detached = true;

	/**
	 * Set to true when the load by primary key operation succeeds and one copy of
	 * the result set is loaded.
	 */
	protected boolean loaded = false;

	/**
	 * Default constructor for this class. The object has no connection, so the
	 * database operations return false.
	 */
	public RecordDao() {
		// No connection is stored and detached keeps its initial true, so loadById, insert, update
		// and deleteById all return false at their first check.
		modified = false;
	}

	/**
	 * Creates the object with the connection that is used by the load, insert,
	 * update and delete methods.
	 * 
	 * @param this_connection
	 */
	public RecordDao(Connection this_connection) {
		this.connection = this_connection;
		// Clearing detached enables the database methods; if the connection passed in was null
		// they still return false, at their second check.
		detached = false;
		modified = false;
		loaded = false;
	}

	/**
	 * Returns true if the record has been marked as modified.
	 */
	@Override
	public boolean isModified() {
		return modified;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * This method will load the data contained in a result set into the member
	 * variables of the object.
	 */
	public void loadFromResultSet(ResultSet resultset) throws SQLException {
		// Each value is read by column label, not by position, so the select SQL may list columns
		// in any order but its labels must match these. The id is also copied into sequence, so
		// both hold the same value after a load. ResultSet.getInt returns 0 for an SQL NULL, so
		// rowId, size, revision and priority end up 0 rather than null, while the string and
		// timestamp getters give null.
		rowId = new Integer(resultset.getInt(unnamed.StringDecoder.decode("")));
		sequence = rowId;
		size = new Integer(resultset.getInt(unnamed.StringDecoder.decode("")));
		updatedAt = resultset.getTimestamp(unnamed.StringDecoder.decode(""));
		label = resultset.getString(unnamed.StringDecoder.decode(""));
		description = resultset.getString(unnamed.StringDecoder.decode(""));
		owner = resultset.getString(unnamed.StringDecoder.decode(""));
		path = resultset.getString(unnamed.StringDecoder.decode(""));
		host = resultset.getString(unnamed.StringDecoder.decode(""));
		alias = resultset.getString(unnamed.StringDecoder.decode(""));
		location = resultset.getString(unnamed.StringDecoder.decode(""));
		kind = resultset.getString(unnamed.StringDecoder.decode(""));
		detail = resultset.getString(unnamed.StringDecoder.decode(""));
		title = resultset.getString(unnamed.StringDecoder.decode(""));
		revision = new Integer(resultset.getInt(unnamed.StringDecoder.decode("")));
		note = resultset.getString(unnamed.StringDecoder.decode(""));
		region = resultset.getString(unnamed.StringDecoder.decode(""));
		code = resultset.getString(unnamed.StringDecoder.decode(""));
		summary = resultset.getString(unnamed.StringDecoder.decode(""));
		priority = new Integer(resultset.getInt(unnamed.StringDecoder.decode("")));
		comment = resultset.getString(unnamed.StringDecoder.decode(""));
	}

	/**
	 * Assigns the given values to the member variables and writes them with
	 * update().
	 */
	public boolean assignAndUpdate(Integer parent_id, Timestamp modified_at, String name, String description2, String owner3, String address,
			String phone, String email, String city, String zip_code, String state, String country, Integer status, String notes,
			String region2, String code2, String reference, Integer priority2, String comment2) throws SQLException {

		// Parameters are assigned by position, not by name: the first goes to size, the second to
		// updatedAt, phone to host, email to alias, zip_code to kind, and so on down the list.
		// rowId is not touched, so the update works with the id already held.
		size = parent_id;
		updatedAt = modified_at;
		this.label = name;
		this.description = description2;
		this.owner = owner3;
		this.path = address;
		this.host = phone;
		this.alias = email;
		this.location = city;
		kind = zip_code;
		this.detail = state;
		this.title = country;
		this.revision = status;
		this.note = notes;
		this.region = region2;
		this.code = code2;
		this.summary = reference;
		this.priority = priority2;
		this.comment = comment2;

		// The fields keep the new values even if update() returns false or throws. It returns
		// false without writing when the object is detached or has a null connection.
		return update();
	}

	/**
	 * Load using the primary key. This method will insure that the data in the
	 * current instance is replaced by the information loaded from the database.
	 */
	public boolean loadById(Integer primary_key) throws SQLException {
		// Returns false before any field changes; the null-connection check below covers an object
		// built with a null connection.
		if (detached) {
			return false;
		}
		boolean result = false;
		PreparedStatement load_statement = null;
		ResultSet results = null;
		if (connection == null) {
			return false;
		}
		// The select SQL is built on the first call and cached, so buildSelectSql runs at most
		// once per object.
		if (selectSql == null) {
			selectSql = buildSelectSql();
		}
		try {
			int param_idx = 1;
			load_statement = connection.prepareStatement(selectSql);
			// A null key is bound as an SQL NULL of type INTEGER instead of causing a
			// NullPointerException on intValue().
			if (primary_key == null) {
				load_statement.setNull(param_idx, java.sql.Types.INTEGER);
			} else {
				load_statement.setInt(param_idx, primary_key.intValue());
			}
			results = load_statement.executeQuery();
			// Only the first row is read and any further rows are ignored. With no match, the
			// fields keep their earlier values and the method returns false.
			if (results.next()) {
				// There was a match
				result = true;
				// Load the values
				loadFromResultSet(results);
			}
		} catch (SQLException sql_ex) {
			// On failure both flags are cleared, and the exception is rethrown after the finally
			// block has closed the result set and statement.
			loaded = false;
			modified = false;
			throw sql_ex;
		} finally {
			// Errors from close are swallowed so that they cannot replace the query result or the
			// exception already being thrown.
			try {
				if (results != null) {
					results.close();
				}
				if (load_statement != null) {
					load_statement.close();
				}
			} catch (SQLException sql_ex2) {
			}
		}
		// Reached after any query that did not throw, whether or not a row matched. As a result,
		// loaded is true even when the method returns false.
		loaded = true;
		modified = false;
		return result;
	}

	public boolean insert() throws SQLException {
		if (detached) {
			return false;
		}
		boolean result = false;
		PreparedStatement insert_statement = null;
		if (connection == null) {
			return false;
		}
		// result is set before the statement runs; a failure surfaces as a thrown SQLException
		// rather than a false return.
		result = true;
		if (insertSql == null) {
			insertSql = buildInsertSql();
		}
		try {
			insert_statement = connection.prepareStatement(insertSql);
			// Indexes 1 to 19 take the fields in the same order that update() uses, and index 20
			// takes the id.
			int param_idx = 1;
			// Insert the appropriate values
			if (size == null) {
				insert_statement.setNull(param_idx, java.sql.Types.INTEGER);
			} else {
				insert_statement.setInt(param_idx, size.intValue());
			}
			param_idx += 1;
			if (updatedAt == null) {
				insert_statement.setNull(param_idx, java.sql.Types.TIMESTAMP);
			} else {
				insert_statement.setTimestamp(param_idx, updatedAt);
			}
			param_idx += 1;
			if (label == null) {
				insert_statement.setNull(param_idx, java.sql.Types.CHAR);
			} else {
				insert_statement.setString(param_idx, label);
			}
			param_idx += 1;
			if (description == null) {
				insert_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				insert_statement.setString(param_idx, description);
			}
			param_idx += 1;
			if (owner == null) {
				insert_statement.setNull(param_idx, java.sql.Types.CHAR);
			} else {
				insert_statement.setString(param_idx, owner);
			}
			param_idx += 1;
			if (path == null) {
				insert_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				insert_statement.setString(param_idx, path);
			}
			param_idx += 1;
			if (host == null) {
				insert_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				insert_statement.setString(param_idx, host);
			}
			param_idx += 1;
			if (alias == null) {
				insert_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				insert_statement.setString(param_idx, alias);
			}
			param_idx += 1;
			if (location == null) {
				insert_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				insert_statement.setString(param_idx, location);
			}
			param_idx += 1;
			if (kind == null) {
				insert_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				insert_statement.setString(param_idx, kind);
			}
			param_idx += 1;
			if (detail == null) {
				insert_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				insert_statement.setString(param_idx, detail);
			}
			param_idx += 1;
			if (title == null) {
				insert_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				insert_statement.setString(param_idx, title);
			}
			param_idx += 1;
			if (revision == null) {
				insert_statement.setNull(param_idx, java.sql.Types.INTEGER);
			} else {
				insert_statement.setInt(param_idx, revision.intValue());
			}
			param_idx += 1;
			if (note == null) {
				insert_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				insert_statement.setString(param_idx, note);
			}
			param_idx += 1;
			if (region == null) {
				insert_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				insert_statement.setString(param_idx, region);
			}
			param_idx += 1;
			if (code == null) {
				insert_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				insert_statement.setString(param_idx, code);
			}
			param_idx += 1;
			if (summary == null) {
				insert_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				insert_statement.setString(param_idx, summary);
			}
			param_idx += 1;
			if (priority == null) {
				insert_statement.setNull(param_idx, java.sql.Types.INTEGER);
			} else {
				insert_statement.setInt(param_idx, priority.intValue());
			}
			param_idx += 1;
			if (comment == null) {
				insert_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				insert_statement.setString(param_idx, comment);
			}
			param_idx += 1;
			// The last parameter is bound to the saved id
			if (rowId == null) {
				// The null test is on rowId but the value bound is sequence; loadFromResultSet and
				// update() both leave the two equal.
				insert_statement.setNull(param_idx, java.sql.Types.INTEGER);
			} else {
				insert_statement.setInt(param_idx, sequence.intValue());
			}
			insert_statement.executeUpdate();
			// The statement is closed here and again in finally, and under JDBC closing an already
			// closed statement has no effect.
			insert_statement.close();
		} catch (SQLException sql_ex) {
			throw sql_ex;
		} finally {
			try {
				if (insert_statement != null) {
					insert_statement.close();
				}
			} catch (SQLException sql_ex2) {
			}
		}
		// No generated key is read back after the insert, so rowId keeps the value it had before
		// and sequence is set equal to it.
		sequence = rowId;
		loaded = true;
		modified = false;
		return result;
	}

	/**
	 * Writes the member variables with the update SQL inside a transaction and
	 * then reads the record id back from the database. Nothing is done if the
	 * connection is null.
	 */
	public boolean update() throws SQLException {
		if (detached) {
			return false;
		}
		boolean result = false;
		PreparedStatement update_statement = null;
		if (connection == null) {
			return false;
		}
		try {
			result = true;
			// Auto-commit is turned off so that the update and the id query after it commit or
			// roll back together.
			connection.setAutoCommit(false);
			if (updateSql == null) {
				updateSql = buildUpdateSql();
			}
			update_statement = connection.prepareStatement(updateSql);
			// Binds the same nineteen fields, at indexes 1 to 19, in the same order as insert();
			// no id parameter is bound here.
			int param_idx = 1;
			// Insert the appropriate values
			if (size == null) {
				update_statement.setNull(param_idx, java.sql.Types.INTEGER);
			} else {
				update_statement.setInt(param_idx, size.intValue());
			}
			param_idx += 1;
			if (updatedAt == null) {
				update_statement.setNull(param_idx, java.sql.Types.TIMESTAMP);
			} else {
				update_statement.setTimestamp(param_idx, updatedAt);
			}
			param_idx += 1;
			if (label == null) {
				update_statement.setNull(param_idx, java.sql.Types.CHAR);
			} else {
				update_statement.setString(param_idx, label);
			}
			param_idx += 1;
			if (description == null) {
				update_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				update_statement.setString(param_idx, description);
			}
			param_idx += 1;
			if (owner == null) {
				update_statement.setNull(param_idx, java.sql.Types.CHAR);
			} else {
				update_statement.setString(param_idx, owner);
			}
			param_idx += 1;
			if (path == null) {
				update_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				update_statement.setString(param_idx, path);
			}
			param_idx += 1;
			if (host == null) {
				update_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				update_statement.setString(param_idx, host);
			}
			param_idx += 1;
			if (alias == null) {
				update_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				update_statement.setString(param_idx, alias);
			}
			param_idx += 1;
			if (location == null) {
				update_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				update_statement.setString(param_idx, location);
			}
			param_idx += 1;
			if (kind == null) {
				update_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				update_statement.setString(param_idx, kind);
			}
			param_idx += 1;
			if (detail == null) {
				update_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				update_statement.setString(param_idx, detail);
			}
			param_idx += 1;
			if (title == null) {
				update_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				update_statement.setString(param_idx, title);
			}
			param_idx += 1;
			if (revision == null) {
				update_statement.setNull(param_idx, java.sql.Types.INTEGER);
			} else {
				update_statement.setInt(param_idx, revision.intValue());
			}
			param_idx += 1;
			if (note == null) {
				update_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				update_statement.setString(param_idx, note);
			}
			param_idx += 1;
			if (region == null) {
				update_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				update_statement.setString(param_idx, region);
			}
			param_idx += 1;
			if (code == null) {
				update_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				update_statement.setString(param_idx, code);
			}
			param_idx += 1;
			if (summary == null) {
				update_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				update_statement.setString(param_idx, summary);
			}
			param_idx += 1;
			if (priority == null) {
				update_statement.setNull(param_idx, java.sql.Types.INTEGER);
			} else {
				update_statement.setInt(param_idx, priority.intValue());
			}
			param_idx += 1;
			if (comment == null) {
				update_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				update_statement.setString(param_idx, comment);
			}
			update_statement.executeUpdate();
			update_statement.close();
			loaded = true;
			modified = false;

			// Read the record id back from the database
			String select_id_sql = unnamed.StringDecoder.decode("");
			// A plain Statement runs the id query on the same connection, inside the open
			// transaction. The first column of the first row becomes rowId, and if no row comes
			// back rowId is left unchanged.
			Statement stat = connection.createStatement();
			ResultSet rs = stat.executeQuery(select_id_sql);

			if (rs.next()) {
				rowId = new Integer(rs.getInt(1));
			}
			rs.close();
			stat.close();

			// sequence is synced to rowId before the commit, and auto-commit is restored only
			// after the commit succeeds.
			sequence = rowId;
			connection.commit();
			connection.setAutoCommit(true);
		} catch (SQLException sql_ex) {
			// Undo the update
			connection.rollback();
			// Renable auto commit
			connection.setAutoCommit(true);
			// Rollback and re-enabling auto-commit run before this rethrow; if either of them
			// throws, its exception replaces the original one.
			throw sql_ex;
		} finally {
			// Close errors are swallowed here too, so the return value or rethrown exception is
			// what the caller sees.
			try {
				if (update_statement != null) {
					update_statement.close();
				}
			} catch (SQLException sql_ex2) {
			}
		}
		return result;
	}

	public boolean deleteById() throws SQLException {
		if (detached) {
			return false;
		}
		// result starts true and is never cleared, so any call that gets past the two checks
		// returns true even if no row matched; failures come out as exceptions.
		boolean result = true;
		PreparedStatement delete_statement = null;
		if (connection == null) {
			return false;
		}
		if (deleteSql == null) {
			deleteSql = buildDeleteSql();
		}
		try {
			int param_idx = 1;
			delete_statement = connection.prepareStatement(deleteSql);
			// The row to delete is chosen by the current rowId, and a null id is bound as an SQL
			// NULL.
			if (rowId == null) {
				delete_statement.setNull(param_idx, java.sql.Types.INTEGER);
			} else {
				delete_statement.setInt(param_idx, rowId.intValue());
			}
			delete_statement.executeUpdate();
			delete_statement.close();
			// Only loaded is cleared: the fields keep their values, and modified is left as it
			// was.
			loaded = false;
		} catch (SQLException sql_ex) {
			throw sql_ex;
		} finally {
			try {
				if (delete_statement != null) {
					delete_statement.close();
				}
			} catch (SQLException sql_ex2) {
			}
		}
		return result;
	}

	protected String buildInsertSql() {
		// Joins three decoded fragments into one SQL string. Its twenty placeholders must follow
		// the binding order in insert(), with the id last. The capacity of 512 only sizes the
		// buffer at the start, and the buffer grows if needed.
		StringBuffer sql_buffer = new StringBuffer(512);
		sql_buffer.append(unnamed.StringDecoder.decode(""));
		sql_buffer.append(unnamed.StringDecoder.decode(""));
		sql_buffer.append(unnamed.StringDecoder.decode(""));
		return sql_buffer.toString();
	}

	protected String buildUpdateSql() {
		// Joins three decoded fragments. Its placeholders must match the nineteen values that
		// update() binds, in the same order.
		StringBuffer sql_buffer = new StringBuffer(512);
		sql_buffer.append(unnamed.StringDecoder.decode(""));
		sql_buffer.append(unnamed.StringDecoder.decode(""));
		sql_buffer.append(unnamed.StringDecoder.decode(""));
		return sql_buffer.toString();
	}

	protected String buildSelectSql() {
		// Joins three decoded fragments. The result must have one placeholder for the key, and its
		// column labels must be the ones loadFromResultSet reads.
		StringBuffer sql_buffer = new StringBuffer(512);
		sql_buffer.append(unnamed.StringDecoder.decode(""));
		sql_buffer.append(unnamed.StringDecoder.decode(""));
		sql_buffer.append(unnamed.StringDecoder.decode(""));
		return sql_buffer.toString();
	}

	protected String buildDeleteSql() {
		// Joins two decoded fragments. deleteById binds a single parameter, the current rowId, to
		// the result.
		StringBuffer sql_buffer = new StringBuffer(512);
		sql_buffer.append(unnamed.StringDecoder.decode(""));
		sql_buffer.append(unnamed.StringDecoder.decode(""));
		return sql_buffer.toString();
	}

}
