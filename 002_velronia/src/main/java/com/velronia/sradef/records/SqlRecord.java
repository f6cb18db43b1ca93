package com.velronia.sradef.records;

import unnamed.StringDecoder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

public class SqlRecord extends Contact {
	/*
	 * Maintain a SQL statement for fetching one record at a time. This can be used by derived classes.
	 */
	protected String selectSql = null;
	
	protected String insertSql = null;
	protected String updateSql = null;
	protected String deleteSql = null;
	protected Connection dbConn = null;
	protected boolean detached;
	protected boolean persisted;

	/**
	 * The default constructor. The record is not connected to a data source and should be treated as such.
	 */
	public SqlRecord() {
		detached = true;
		dirty = false;
		persisted = false;
	}
	
	/**
	 * The constructor uses the connection passed in.
	 * 
	 * @param connection the database connection
	 */
	public SqlRecord(Connection connection) {
		dbConn = connection;
		detached = false;
		dirty = false;
		persisted = false;
	}
	
	protected String buildUpdateSql() {
		StringBuffer sb;

		sb = new StringBuffer(512);
		sb.append(StringDecoder.decode("")); 
		sb.append(StringDecoder.decode("")); 
		sb.append(StringDecoder.decode(""));
		return sb.toString();
	}

	protected String buildInsertSql() {
		StringBuffer sb;
		
		sb = new StringBuffer(512);
		sb.append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode(""));
		return sb.toString();
	}

	/**
	 * Inserts a new record into the table for this JavaBean using the values
	 * stored in the JavaBean's local instance variables.
	 * 
	 * @return <code>true</code> if the insert was successfull, 
     *         <code>false</code> if it failed.
	 * @throws SQLException when the database access occurs
	 */
	public boolean insert() throws SQLException {
		
		if (detached == true) {
			return false;
		}
	
		PreparedStatement  ps = null;
		
		if (dbConn == null) {
			return false;
		}
		
		try {
			boolean sts = false;
			
			if (insertSql == null) {
				insertSql = buildInsertSql();
			}
			ps = dbConn.prepareStatement(insertSql);
			
			if (key == null) {
				ps.setNull(1, Types.VARCHAR);
			} else {
				ps.setString(1, key);
			}
			
			if (description == null) {
				ps.setNull(2, Types.VARCHAR);
			} else {
				ps.setString(2, description);
			}
			
			if (createdAt == null) {
				ps.setNull(3, Types.TIMESTAMP);
			} else {
				ps.setTimestamp(3, createdAt);
			}
			
			if (nickname == null) {
				ps.setNull(4, Types.CHAR);
			} else {
				ps.setString(4, nickname);
			}
			
			if (lastSeen == null) {
				ps.setNull(5, Types.TIMESTAMP);
			} else {
				ps.setTimestamp(5, this.lastSeen);
			}
			
			if (address == null) {
				ps.setNull(6, Types.VARCHAR);
			} else {
				ps.setString(6, this.address);
			}
			
			if (name == null) {
				ps.setNull(7, Types.VARCHAR);
			} else {
				ps.setString(7, this.name);
			}
			
			if (email == null) {
				ps.setNull(8, Types.VARCHAR);
			} else {
				ps.setString(8, this.email);
			}
			
			ps.executeUpdate();
			ps.close();
			persisted = true;
			dirty = false;
			phone = key;
			sts =true;
			return sts;
			
		} catch (SQLException e) {
			throw e;
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException sqle) {
				// Nothing we can do about it
			}
		}
	}

	/** 
	 * Loads a record from table for this <code>JavaBean</code> into the local instance variables of the <code>JavaBean</code>.
	 * The record is located by the key value provided as an argument.
	 * 
	 * @param key The value for the field to be used for locating the record.
	 * @return <code>true</code> if the load was successful, 
	 *         <code>false</code> if it failed.
	 * @throws SQLException when database access error occurs
	 */
	public boolean load(String key) throws SQLException {
		if (detached == true) {
			return false;
		}
	
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean sts = false;
		
		if (dbConn == null) {
			return false;
		}
		
		try {
			
			if (selectSql == null) {
				selectSql = buildSelectSql();
			}
		
			ps = dbConn.prepareStatement(selectSql);
			if (key == null) {
				ps.setNull(1, Types.VARCHAR);
			} else {
				ps.setString(1, key);
			}
			
			rs = ps.executeQuery();
			
			if (rs.next()) {
				readRow(rs);
				// fill up the data structures
				sts = true;
			}
		} catch (SQLException e) {
			persisted = false;
			dirty = false;
			throw e;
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
		
		persisted = true;
		dirty = false;
		return sts;
	}

	protected String buildSelectSql() {
		StringBuffer sb;

		sb = new StringBuffer(512);
		sb.append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode("")); 
		sb.append(StringDecoder.decode(""));
		return sb.toString();
	}

	/**
	 * Deletes the record corresponding to this <code>JavaBean</code> from the underlying table using the primary key. The primary key can be thought of as the 
	 * value stored in <code>key</code> in the local instance variables of the <code>JavaBean</code>.
	 * 
	 * @return <code>true</code> if the delete was successful, 
	 *         <code>false</code> if it failed.
	 * @throws SQLException when the database access fails
	 * 
	 */
	public boolean delete() throws SQLException {
		if (detached == true) {
			return false;
		}
	
		PreparedStatement ps = null;
		
		if (dbConn == null) {
			return false;
		}
		
		try {
			if (deleteSql == null) {
				deleteSql = buildDeleteSql();
			}
			
			ps = dbConn.prepareStatement(deleteSql);
			if (key == null) {
				ps.setNull(1, Types.VARCHAR);
			} else {
				ps.setString(1, key);
			}
			
			ps.executeUpdate();
			ps.close();
			persisted = false;
			
		} catch (SQLException e) {
			throw e;
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException sqle) {
			}
		}
		return true;
	}

	protected String buildDeleteSql() {
		StringBuffer sb;

		sb = new StringBuffer(512);
		sb.append(StringDecoder.decode("")); 
		sb.append(StringDecoder.decode("")); 
		return sb.toString();
	}
	
	/** 
	 * Call this function to take in a <code>ResultSet</code> object and assign it to the local instance variables of the JavaBean.
	 * 
	 * @param rs The <code>ResultSet</code> object from which the values have to be read 
	 * @throws SQLException when a column cannot be read
	 */
	public void readRow(ResultSet rs) throws SQLException {

		key = rs.getString(StringDecoder.decode(""));
		phone = key;
		description = rs.getString(StringDecoder.decode(""));
		createdAt = rs.getTimestamp(StringDecoder.decode(""));
		nickname = rs.getString(StringDecoder.decode(""));
		lastSeen = rs.getTimestamp(StringDecoder.decode("")); 
		address = rs.getString(StringDecoder.decode("")); 
		name = rs.getString(StringDecoder.decode("")); 
		email = rs.getString(StringDecoder.decode(""));
	}

	/** 
	 * Updates the record in the table for this JavaBean with the values stored in the local instance variables of the JavaBean.
	 * The select criteria field cannot be provided. The <code>update()</code> function assumes that it is on
	 * the primary key field.
	 * 
	 * @return <code>true</code> if the update was successful, 
     *         <code>false</code> if it failed.
	 * @throws SQLException when there is an error
	 * 
	 */
	public boolean update() throws SQLException {
		if (detached == true) {
			return false;
		}
	
		PreparedStatement ps = null;
		
		if (dbConn == null) {
			return false;
		}
		
		if (updateSql == null) {
			updateSql = buildUpdateSql();
		}
		try {
			ps = dbConn.prepareStatement(updateSql);

			if (key == null) {
				ps.setNull(1, Types.VARCHAR);
			} else {
				ps.setString(1, key);
			}

			if (description == null) {
				ps.setNull(2, Types.VARCHAR);
			} else {
				ps.setString(2, description);
			}
			
			if (createdAt == null) {
				ps.setNull(3, Types.TIMESTAMP);
			} else {
				ps.setTimestamp(3, createdAt);
			}

			if (nickname == null) {
				ps.setNull(4, Types.CHAR);
			} else {
				ps.setString(4, nickname);
			}

			if (lastSeen == null) {
				ps.setNull(5, Types.TIMESTAMP);
			} else {
				ps.setTimestamp(5, lastSeen);
			}

			if (address == null) {
				ps.setNull(6, Types.VARCHAR);
			} else {
				ps.setString(6, address);
			}

			if (name == null) {
				ps.setNull(7, Types.VARCHAR);
			} else {
				ps.setString(7, name);
			}

			if (email == null) {
				ps.setNull(8, Types.VARCHAR);
			} else {
				ps.setString(8, email);
			}
			
			// the key the row was last stored under
			if (key == null) {
				ps.setNull(9, Types.VARCHAR);
			} else {
				ps.setString(9, phone);
			}

			ps.executeUpdate();
			ps.close();
			
			phone = key;
		} catch (SQLException e) {
			throw e;
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException sqle) {
			}
		}
		
		persisted = true;
		dirty = false;
		return true;
	}
	
	/**
	 * An easier way to set provide data to a database record and 
	 * persists it to the backed data store
	 * @param key
	 * @param description
	 * @param createdAt
	 * @param nickname
	 * @param lastSeen
	 * @param address
	 * @param name
	 * @param email
	 * @return the result of {@link #insert()}
	 * @throws SQLException
	 */
	public boolean setValues(String key, String description, Timestamp createdAt,
			String nickname, Timestamp lastSeen, String address, String name,
			String email) throws SQLException {
		
		this.key = key;
		this.description = description;
		this.createdAt = createdAt;
		this.nickname = nickname;
		this.lastSeen = lastSeen;
		this.address = address;
		this.name = name;
		this.email = email;

		return insert();
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	public boolean isPersisted() {
		return persisted;
	}

}
