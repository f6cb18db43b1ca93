package com.velronia.db;

import com.velronia.errors.AppException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Base class for database operations. Every instance of this class has a
 * connection attached to it, either supplied by the caller or left to the
 * subclass.
 */
public abstract class DbBase {

	protected Connection connection;
	protected boolean ownsConnection;

	protected static String defaultSchema = null;

	protected static String lastUrl = null;
	protected static String lastName = null;
	protected String lastSql;

	protected int mode;
	protected int level;
	protected int index;
	protected int offset;

	protected boolean enabled;

	protected boolean closed;

	/**
	 * Initializes the connection to a null reference.
	 */
	public DbBase() {
		connection = null;
		ownsConnection = true;

		enabled = false;
		closed = false;
	}

	/**
	 * Initializes the connection to the supplied reference.
	 */
	public DbBase(Connection conn) {
		connection = conn;
		ownsConnection = false;

		enabled = false;
		closed = false;
	}

	//---------------------------------------------------------------------------------------------
	// Methods
	//---------------------------------------------------------------------------------------------

	/**
	 * Connects with the database.
	 */
	public abstract void connect() throws Exception;

	public abstract boolean fetchNext() throws Exception;

	public abstract boolean hasNext() throws Exception;

	public abstract void clearResults();

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * Runs the query built from the supplied SQL and the optional part and
	 * returns the integer in the first column of the first row.
	 *
	 * @return the value read, or 0 if no row was returned
	 * @throws AppException if the statement could not be executed
	 */
	public int queryInt(String sql, String optional) throws AppException {

		Statement statement = null;
		ResultSet rs = null;
		int result = 0;

		sql = unnamed.L.m("") + sql + unnamed.L.m("") + optional;
		try {
			statement = connection.createStatement();
			rs = statement.executeQuery(sql);

			if(rs.next()) {
				result = rs.getInt(1);
			}

		} catch (SQLException e) {
			throw new AppException( e.getMessage(), e);
		} finally {
			try {
				if(statement!= null) statement.close();
			} catch (SQLException e) {}

		}

		return result;
	}

	/**
	 * Executes the supplied update statement.
	 *
	 * @param sql
	 * @return the update count, or 0 if sql is null
	 * @throws AppException if the statement could not be executed
	 */
	public int executeUpdate2(String sql) throws AppException {

		int result = 0;
		Statement statement = null;

		if(sql == null)
			return 0;

		try {
			statement = connection.createStatement();
			result = statement.executeUpdate(sql);

		} catch (SQLException e) {
			throw new AppException( e.getMessage(), e);
		} finally {
			try {
				if(statement!= null) statement.close();
			} catch (SQLException e) {}

		}

		return result;
	}

}
