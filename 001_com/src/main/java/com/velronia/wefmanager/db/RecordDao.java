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
		recordId = new Integer(resultset.getInt(unnamed.StringDecoder.decode("")));
		savedId = recordId;
		parentId = new Integer(resultset.getInt(unnamed.StringDecoder.decode("")));
		modifiedAt = resultset.getTimestamp(unnamed.StringDecoder.decode(""));
		name = resultset.getString(unnamed.StringDecoder.decode(""));
		description2 = resultset.getString(unnamed.StringDecoder.decode(""));
		owner3 = resultset.getString(unnamed.StringDecoder.decode(""));
		address = resultset.getString(unnamed.StringDecoder.decode(""));
		phone = resultset.getString(unnamed.StringDecoder.decode(""));
		email = resultset.getString(unnamed.StringDecoder.decode(""));
		city = resultset.getString(unnamed.StringDecoder.decode(""));
		zipCode = resultset.getString(unnamed.StringDecoder.decode(""));
		state = resultset.getString(unnamed.StringDecoder.decode(""));
		country = resultset.getString(unnamed.StringDecoder.decode(""));
		status = new Integer(resultset.getInt(unnamed.StringDecoder.decode("")));
		notes = resultset.getString(unnamed.StringDecoder.decode(""));
		region2 = resultset.getString(unnamed.StringDecoder.decode(""));
		code2 = resultset.getString(unnamed.StringDecoder.decode(""));
		reference = resultset.getString(unnamed.StringDecoder.decode(""));
		priority2 = new Integer(resultset.getInt(unnamed.StringDecoder.decode("")));
		comment2 = resultset.getString(unnamed.StringDecoder.decode(""));
	}

	/**
	 * Assigns the given values to the member variables and writes them with
	 * update().
	 */
	public boolean assignAndUpdate(Integer parent_id, Timestamp modified_at, String name, String description2, String owner3, String address,
			String phone, String email, String city, String zip_code, String state, String country, Integer status, String notes,
			String region2, String code2, String reference, Integer priority2, String comment2) throws SQLException {

		parentId = parent_id;
		modifiedAt = modified_at;
		this.name = name;
		this.description2 = description2;
		this.owner3 = owner3;
		this.address = address;
		this.phone = phone;
		this.email = email;
		this.city = city;
		zipCode = zip_code;
		this.state = state;
		this.country = country;
		this.status = status;
		this.notes = notes;
		this.region2 = region2;
		this.code2 = code2;
		this.reference = reference;
		this.priority2 = priority2;
		this.comment2 = comment2;

		return update();
	}

	/**
	 * Load using the primary key. This method will insure that the data in the
	 * current instance is replaced by the information loaded from the database.
	 */
	public boolean loadById(Integer primary_key) throws SQLException {
		if (detached) {
			return false;
		}
		boolean result = false;
		PreparedStatement load_statement = null;
		ResultSet results = null;
		if (connection == null) {
			return false;
		}
		if (selectSql == null) {
			selectSql = buildSelectSql();
		}
		try {
			int param_idx = 1;
			load_statement = connection.prepareStatement(selectSql);
			if (primary_key == null) {
				load_statement.setNull(param_idx, java.sql.Types.INTEGER);
			} else {
				load_statement.setInt(param_idx, primary_key.intValue());
			}
			results = load_statement.executeQuery();
			if (results.next()) {
				// There was a match
				result = true;
				// Load the values
				loadFromResultSet(results);
			}
		} catch (SQLException sql_ex) {
			loaded = false;
			modified = false;
			throw sql_ex;
		} finally {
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
		result = true;
		if (insertSql == null) {
			insertSql = buildInsertSql();
		}
		try {
			insert_statement = connection.prepareStatement(insertSql);
			int param_idx = 1;
			// Insert the appropriate values
			if (parentId == null) {
				insert_statement.setNull(param_idx, java.sql.Types.INTEGER);
			} else {
				insert_statement.setInt(param_idx, parentId.intValue());
			}
			param_idx += 1;
			if (modifiedAt == null) {
				insert_statement.setNull(param_idx, java.sql.Types.TIMESTAMP);
			} else {
				insert_statement.setTimestamp(param_idx, modifiedAt);
			}
			param_idx += 1;
			if (name == null) {
				insert_statement.setNull(param_idx, java.sql.Types.CHAR);
			} else {
				insert_statement.setString(param_idx, name);
			}
			param_idx += 1;
			if (description2 == null) {
				insert_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				insert_statement.setString(param_idx, description2);
			}
			param_idx += 1;
			if (owner3 == null) {
				insert_statement.setNull(param_idx, java.sql.Types.CHAR);
			} else {
				insert_statement.setString(param_idx, owner3);
			}
			param_idx += 1;
			if (address == null) {
				insert_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				insert_statement.setString(param_idx, address);
			}
			param_idx += 1;
			if (phone == null) {
				insert_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				insert_statement.setString(param_idx, phone);
			}
			param_idx += 1;
			if (email == null) {
				insert_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				insert_statement.setString(param_idx, email);
			}
			param_idx += 1;
			if (city == null) {
				insert_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				insert_statement.setString(param_idx, city);
			}
			param_idx += 1;
			if (zipCode == null) {
				insert_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				insert_statement.setString(param_idx, zipCode);
			}
			param_idx += 1;
			if (state == null) {
				insert_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				insert_statement.setString(param_idx, state);
			}
			param_idx += 1;
			if (country == null) {
				insert_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				insert_statement.setString(param_idx, country);
			}
			param_idx += 1;
			if (status == null) {
				insert_statement.setNull(param_idx, java.sql.Types.INTEGER);
			} else {
				insert_statement.setInt(param_idx, status.intValue());
			}
			param_idx += 1;
			if (notes == null) {
				insert_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				insert_statement.setString(param_idx, notes);
			}
			param_idx += 1;
			if (region2 == null) {
				insert_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				insert_statement.setString(param_idx, region2);
			}
			param_idx += 1;
			if (code2 == null) {
				insert_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				insert_statement.setString(param_idx, code2);
			}
			param_idx += 1;
			if (reference == null) {
				insert_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				insert_statement.setString(param_idx, reference);
			}
			param_idx += 1;
			if (priority2 == null) {
				insert_statement.setNull(param_idx, java.sql.Types.INTEGER);
			} else {
				insert_statement.setInt(param_idx, priority2.intValue());
			}
			param_idx += 1;
			if (comment2 == null) {
				insert_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				insert_statement.setString(param_idx, comment2);
			}
			param_idx += 1;
			// The last parameter is bound to the saved id
			if (recordId == null) {
				insert_statement.setNull(param_idx, java.sql.Types.INTEGER);
			} else {
				insert_statement.setInt(param_idx, savedId.intValue());
			}
			insert_statement.executeUpdate();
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
		savedId = recordId;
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
			connection.setAutoCommit(false);
			if (updateSql == null) {
				updateSql = buildUpdateSql();
			}
			update_statement = connection.prepareStatement(updateSql);
			int param_idx = 1;
			// Insert the appropriate values
			if (parentId == null) {
				update_statement.setNull(param_idx, java.sql.Types.INTEGER);
			} else {
				update_statement.setInt(param_idx, parentId.intValue());
			}
			param_idx += 1;
			if (modifiedAt == null) {
				update_statement.setNull(param_idx, java.sql.Types.TIMESTAMP);
			} else {
				update_statement.setTimestamp(param_idx, modifiedAt);
			}
			param_idx += 1;
			if (name == null) {
				update_statement.setNull(param_idx, java.sql.Types.CHAR);
			} else {
				update_statement.setString(param_idx, name);
			}
			param_idx += 1;
			if (description2 == null) {
				update_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				update_statement.setString(param_idx, description2);
			}
			param_idx += 1;
			if (owner3 == null) {
				update_statement.setNull(param_idx, java.sql.Types.CHAR);
			} else {
				update_statement.setString(param_idx, owner3);
			}
			param_idx += 1;
			if (address == null) {
				update_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				update_statement.setString(param_idx, address);
			}
			param_idx += 1;
			if (phone == null) {
				update_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				update_statement.setString(param_idx, phone);
			}
			param_idx += 1;
			if (email == null) {
				update_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				update_statement.setString(param_idx, email);
			}
			param_idx += 1;
			if (city == null) {
				update_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				update_statement.setString(param_idx, city);
			}
			param_idx += 1;
			if (zipCode == null) {
				update_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				update_statement.setString(param_idx, zipCode);
			}
			param_idx += 1;
			if (state == null) {
				update_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				update_statement.setString(param_idx, state);
			}
			param_idx += 1;
			if (country == null) {
				update_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				update_statement.setString(param_idx, country);
			}
			param_idx += 1;
			if (status == null) {
				update_statement.setNull(param_idx, java.sql.Types.INTEGER);
			} else {
				update_statement.setInt(param_idx, status.intValue());
			}
			param_idx += 1;
			if (notes == null) {
				update_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				update_statement.setString(param_idx, notes);
			}
			param_idx += 1;
			if (region2 == null) {
				update_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				update_statement.setString(param_idx, region2);
			}
			param_idx += 1;
			if (code2 == null) {
				update_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				update_statement.setString(param_idx, code2);
			}
			param_idx += 1;
			if (reference == null) {
				update_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				update_statement.setString(param_idx, reference);
			}
			param_idx += 1;
			if (priority2 == null) {
				update_statement.setNull(param_idx, java.sql.Types.INTEGER);
			} else {
				update_statement.setInt(param_idx, priority2.intValue());
			}
			param_idx += 1;
			if (comment2 == null) {
				update_statement.setNull(param_idx, java.sql.Types.VARCHAR);
			} else {
				update_statement.setString(param_idx, comment2);
			}
			update_statement.executeUpdate();
			update_statement.close();
			loaded = true;
			modified = false;

			// Read the record id back from the database
			String select_id_sql = unnamed.StringDecoder.decode("");
			Statement stat = connection.createStatement();
			ResultSet rs = stat.executeQuery(select_id_sql);

			if (rs.next()) {
				recordId = new Integer(rs.getInt(1));
			}
			rs.close();
			stat.close();

			savedId = recordId;
			connection.commit();
			connection.setAutoCommit(true);
		} catch (SQLException sql_ex) {
			// Undo the update
			connection.rollback();
			// Renable auto commit
			connection.setAutoCommit(true);
			throw sql_ex;
		} finally {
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
			if (recordId == null) {
				delete_statement.setNull(param_idx, java.sql.Types.INTEGER);
			} else {
				delete_statement.setInt(param_idx, recordId.intValue());
			}
			delete_statement.executeUpdate();
			delete_statement.close();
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
		StringBuffer sql_buffer = new StringBuffer(512);
		sql_buffer.append(unnamed.StringDecoder.decode(""));
		sql_buffer.append(unnamed.StringDecoder.decode(""));
		sql_buffer.append(unnamed.StringDecoder.decode(""));
		return sql_buffer.toString();
	}

	protected String buildUpdateSql() {
		StringBuffer sql_buffer = new StringBuffer(512);
		sql_buffer.append(unnamed.StringDecoder.decode(""));
		sql_buffer.append(unnamed.StringDecoder.decode(""));
		sql_buffer.append(unnamed.StringDecoder.decode(""));
		return sql_buffer.toString();
	}

	protected String buildSelectSql() {
		StringBuffer sql_buffer = new StringBuffer(512);
		sql_buffer.append(unnamed.StringDecoder.decode(""));
		sql_buffer.append(unnamed.StringDecoder.decode(""));
		sql_buffer.append(unnamed.StringDecoder.decode(""));
		return sql_buffer.toString();
	}

	protected String buildDeleteSql() {
		StringBuffer sql_buffer = new StringBuffer(512);
		sql_buffer.append(unnamed.StringDecoder.decode(""));
		sql_buffer.append(unnamed.StringDecoder.decode(""));
		return sql_buffer.toString();
	}

}
