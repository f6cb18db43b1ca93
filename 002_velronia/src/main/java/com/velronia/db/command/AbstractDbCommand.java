/*
 * Holds the shared state of a JDBC-backed command: a connection that is either handed in or left
 * null for a subclass to set, cursor fields, and done and closed flags. Subclasses supply execute,
 * reset, close and fetchRow. The class itself offers two helpers that run plain statements on the
 * held connection, wrap any SQLException in an ErrorCodeException and close the statement in every
 * case.
 */
package com.velronia.db.command;

import com.velronia.core.exceptions.ErrorCodeException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Base class for commands that run against a JDBC connection.
 */
public abstract class AbstractDbCommand {
	
	public abstract boolean execute() throws Exception;
	
	
	protected Connection connection;
	/**
	 * Set to true by the no-argument constructor and to false by the one taking a Connection, so
	 * it records whether the connection came from outside.
	 */
	protected boolean ownsConnection;
	protected int index;
	protected String label;
	
	protected static String defaultValue = null;
	protected static String placeholder = null;
	
	protected int mode;
	protected boolean done;
	protected boolean closed;
	protected static String emptyValue = null;
	protected int offset;
	protected int limit;
	
	public AbstractDbCommand() {
		connection = null;
		ownsConnection = true;
		closed = false;
		done = false;
	}
	
	public AbstractDbCommand(Connection conn) {
		connection = conn;
		ownsConnection = false;
		closed = false;
		done = false;
	}
	
	public abstract void reset() throws Exception;
	
	public abstract void close();
	
	public abstract boolean fetchRow() throws Exception;
	
	public boolean isDone() {
		return done;
	}
	
	public boolean isClosed() {
		return closed;
	}
	// ---------------------------------------------------------------------------
	// Runs a query built from the two given parts and returns the first column
	// of the first row as an int, or 0 if there is no row
	// ---------------------------------------------------------------------------
	public int queryInt(String sql1, String keyname) throws ErrorCodeException {
		
		Statement statement = null;
		ResultSet cursor = null;
		int ret = 0;
		
		String sql = "";
		// The query text is built from four pieces in fixed order: a prefix, sql1, a separator and
		// then keyname.
		sql += unnamed.A.j("") + sql1 + unnamed.A.j("") + keyname;
		
		try
		{
			statement = connection.createStatement();

			cursor = statement.executeQuery(sql);

			// Only the first row is read, and only its first column; an empty result leaves ret at
			// 0, so a missing row and a stored zero look the same to the caller.
			if (cursor.next())
				ret = cursor.getInt(1);
		}
		catch(SQLException e)
		{
			throw new ErrorCodeException(e.getMessage(), e);
		}
		finally {
			try	{ if (statement != null) statement.close(); } catch(SQLException e) {}
		}
		
		return ret;
	}	
	
	public int executeUpdate2(String sql1) throws ErrorCodeException {
		
		// A null statement is never sent to the database and is reported as zero rows changed.
		if (sql1 == null)
			return 0;
		
		Statement statement = null;
		int ret = 0;
		
		try
		{
			statement = connection.createStatement();

			ret = statement.executeUpdate(sql1);
		}
		catch(SQLException e) {
			throw new ErrorCodeException(e.getMessage(), e);
		}
		finally {
			try	{ if (statement != null) statement.close(); } catch(SQLException e) {}
		}
		
		return ret;
	}	

}
