/*
 * Brings a database schema up to date when the server runs standalone. upgradeDatabase calls a
 * fixed series of private builders, each of which assembles SQL from string fragments and hands it
 * to a guarded helper. createIfAbsent runs its DDL only when a check query returns no rows.
 * addIfMissing runs its DDL only when a count query yields zero. updateIfQueryFails runs its DDL
 * only when a probe query throws. Each helper call, and hasRows, borrows a connection from the
 * shared ConnectionPool and returns it in a finally block.
 */
package com.velronia.sradef.util;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.pool.ConnectionPool;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerConfig;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class LdapConnection {
	/**
	 * Joins seven fragments with CRLF, with no break after the last, and passes the result as the
	 * DDL that createIfAbsent runs only when its check query finds no rows.
	 */
	private void createCacheTable() throws ErrorCodeException {
		// 182 is only an initial capacity; the buffer grows if the fragments are longer.
		StringBuffer sql = new StringBuffer(182);
		sql.append(unnamed.A.j("")).append("\r\n");
		sql.append(unnamed.A.j("")).append("\r\n");
		sql.append(unnamed.A.j("")).append("\r\n");
		sql.append(unnamed.A.j("")).append("\r\n");
		sql.append(unnamed.A.j("")).append("\r\n");
		sql.append(unnamed.A.j("")).append("\r\n");
		sql.append(unnamed.A.j("")); 
		createIfAbsent(unnamed.A.j(""), sql.toString());
	}

	/**
	 * Creates the table first, then applies one probe-guarded change and logs a message only when
	 * that change actually ran.
	 */
	private void createSessionTable() throws ErrorCodeException {
		StringBuffer sql = new StringBuffer(62);
		sql.append(unnamed.A.j("")).append("\r\n");
		sql.append(unnamed.A.j("")).append("\r\n");
		sql.append(unnamed.A.j("")).append("\r\n");
		sql.append(unnamed.A.j("")).append("\r\n");
		sql.append(unnamed.A.j("")).append("\r\n");
		sql.append(unnamed.A.j("")).append("\r\n");
		sql.append(unnamed.A.j("")); 
		createIfAbsent(unnamed.A.j(""), sql.toString());
		// Clearing the buffer lets it be reused for the follow-up statement, which is a single
		// fragment without line breaks.
		sql.setLength(0);
		sql.append(unnamed.A.j("")); 
		if (updateIfQueryFails(
				unnamed.A.j(""), 
				unnamed.A.j(""), 
				sql.toString())) {	
			PerfLog.logAt(20000, this, unnamed.A.j(""));
		}
	}

	/**
	 * Builds one statement whose groups of fragments are separated by extra blank lines; those
	 * blank lines are sent to the database as part of the text.
	 */
	private void createAuditTable() throws ErrorCodeException {
		StringBuffer sql = new StringBuffer(599);
		sql.append(unnamed.A.j("")).append("\r\n");
		sql.append(unnamed.A.j("")).append("\r\n");
		sql.append(unnamed.A.j("")).append("\r\n"); 
		sql.append(unnamed.A.j("")).append("\r\n"); 
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n"); 
		sql.append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append("\r\n");  
		sql.append(unnamed.A.j("")); 
		createIfAbsent(unnamed.A.j(""), sql.toString());
		
			// When the probe fails and its statement runs, the full table DDL built above is
			// offered to createIfAbsent again, which executes it only if its check query then
			// returns no rows.
			if (updateIfQueryFails(
					unnamed.A.j(""), 
					unnamed.A.j(""), 
					unnamed.A.j(""))) 
				createIfAbsent(unnamed.A.j(""), sql.toString());
	}

	/**
	 * Returns true only when the DDL was executed. A failure to get a connection, or any SQL
	 * failure during the check or the DDL, is rethrown as ErrorCodeException; for SQL failures the
	 * driver message is appended.
	 */
	protected boolean createIfAbsent(String query, String ddl) throws ErrorCodeException {
		Connection conn;
		Statement stmt = null;
		boolean tableCreated;
		try {
			conn = ConnectionPool.getInstance().getConnection();	
			tableCreated = false;
		} catch (SQLException se) {
			throw new ErrorCodeException(unnamed.A.j(""), se);
		}
		try {
			ResultSet rs;
			// The caller's text is wrapped in a fixed prefix and suffix to form the check query,
			// and an empty result is read as the object being absent.
			query = unnamed.A.j("") + query + unnamed.A.j("");
			stmt = conn.createStatement();
			if (!(rs = stmt.executeQuery(query)).next()) {
				rs.close();
				stmt.executeUpdate(ddl);
				tableCreated = true;
			} else
				rs.close();
			stmt.close();
		} catch (SQLException se) {
			throw new ErrorCodeException(unnamed.A.j("") + se.getMessage(), se);
		} finally {
			// Runs on success and failure alike, so the pooled connection is always returned.
			ConnectionPool.getInstance().releaseConnection(conn);
		}
		return tableCreated;		
	}
	
	private void createUserTable() throws ErrorCodeException {
		StringBuffer sql = new StringBuffer(263);
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")); 
		createIfAbsent(unnamed.A.j(""), sql.toString());
	} 
	
	/**
	 * Creates the table, then applies five probe-guarded statements and one count-guarded
	 * statement in order, logging each probe-guarded change that ran.
	 */
	private void createMetadataTables() throws ErrorCodeException {
		StringBuffer sql = new StringBuffer(222);
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")); 
		createIfAbsent(unnamed.A.j(""), sql.toString());
		// The same DDL goes through createIfAbsent a second time, and only this second call's
		// result decides whether a message is logged.
		if (createIfAbsent(unnamed.A.j(""), sql.toString())) 
			PerfLog.logAt(20000, this, unnamed.A.j(""));
		sql.setLength(0);
		sql.append(unnamed.A.j("")); 
		if (updateIfQueryFails(
				unnamed.A.j(""), 
				unnamed.A.j(""), 
				sql.toString())) 
			PerfLog.logAt(20000, this, unnamed.A.j(""));
		sql.setLength(0);
		sql.append(unnamed.A.j("")); 
		if (updateIfQueryFails(
				unnamed.A.j(""), 
				unnamed.A.j(""), 
				sql.toString())) 
			PerfLog.logAt(20000, this, unnamed.A.j(""));
		sql.setLength(0);
		sql.append(unnamed.A.j("")); 
		if (updateIfQueryFails(
				unnamed.A.j(""), 
				unnamed.A.j(""), 
				sql.toString())) 
			PerfLog.logAt(20000, this, unnamed.A.j(""));
		sql.setLength(0);
		sql.append(unnamed.A.j("")); 
		if (updateIfQueryFails(
				unnamed.A.j(""), 
				unnamed.A.j(""), 
				sql.toString())) 
			PerfLog.logAt(20000, this, unnamed.A.j(""));
		sql.setLength(0);
		sql.append(unnamed.A.j("")); 
		if (updateIfQueryFails(
				unnamed.A.j(""), 
				unnamed.A.j(""), 
				sql.toString())) 
			PerfLog.logAt(20000, this, unnamed.A.j(""));
		sql.setLength(0);
		sql.append(unnamed.A.j("")); 
		// This last statement is guarded by a count rather than a probe, so it runs only when the
		// count query reports zero.
		addIfMissing(unnamed.A.j(""), sql.toString());
	}	
	
	private void createConfigTable() throws ErrorCodeException {
		StringBuffer sql = new StringBuffer(197);
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")); 
		createIfAbsent(unnamed.A.j(""), sql.toString());
		// Both the object name and its DDL are fixed strings here, passed straight to addIfMissing
		// without the buffer.
		addIfMissing(unnamed.A.j(""), unnamed.A.j(""));
	}	
	
	
	/**
	 * Expects the wrapped query to return a row whose first column is an integer count. SQL errors
	 * from the count query or the DDL are logged and swallowed, and the method then returns false.
	 * Only a failure to get a connection or to create the first statement is rethrown.
	 */
	protected boolean addIfMissing(String tableName, String ddl) throws ErrorCodeException {
		Connection conn;
		boolean tableCreated;
		Statement stmt = null;
		try {
			conn = ConnectionPool.getInstance().getConnection();
			tableCreated = false;
		} catch (SQLException se) {
			throw new ErrorCodeException(unnamed.A.j(""), se);
		}
		try {
			// The name is upper-cased before being embedded, so callers may pass it in any case;
			// the trailing empty string adds nothing.
			tableName = unnamed.A.j("") + tableName.toUpperCase() + "";
			stmt = conn.createStatement();
			try {
				ResultSet rs = null;
				rs = stmt.executeQuery(tableName);
				// If the query returns no row, the following getInt fails and the inner catch logs
				// the error.
				rs.next();
				int count = rs.getInt(1);
				rs.close();
				stmt.close();
				// a count of zero means the object does not exist yet
				if (count == 0) {
					// A fresh statement is needed because the previous one was closed just above.
					stmt = conn.createStatement();
					stmt.executeUpdate(ddl);
					stmt.close();
					tableCreated = true;
				}
			} catch (SQLException e) {
				PerfLog.logAt(40000, this, e.getMessage(), e);
			}
		} catch (SQLException se) {
			throw new ErrorCodeException(unnamed.A.j("") + se.getMessage(), se);
		} finally {
			ConnectionPool.getInstance().releaseConnection(conn);
		}
		return tableCreated;
	}

	/**
	 * Creates the table, then applies four probe-guarded changes in sequence, logging each one
	 * only if it ran.
	 */
	private void createStatsTable() throws ErrorCodeException {
		StringBuffer sql = new StringBuffer(136);
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")); 
		createIfAbsent(unnamed.A.j(""), sql.toString());
		sql.setLength(0);
		sql.append(unnamed.A.j("")); 
		if (updateIfQueryFails(
				unnamed.A.j(""), 
				unnamed.A.j(""), 
				sql.toString())) 
			PerfLog.logAt(20000, this, unnamed.A.j(""));
		sql.setLength(0);
		sql.append(unnamed.A.j("")); 
		if (updateIfQueryFails(
				unnamed.A.j(""), 
				unnamed.A.j(""), 
				sql.toString())) 
			PerfLog.logAt(20000, this, unnamed.A.j(""));
		sql.setLength(0);
		sql.append(unnamed.A.j("")); 
		if (updateIfQueryFails(
				unnamed.A.j(""), 
				unnamed.A.j(""), 
				sql.toString())) 
			PerfLog.logAt(20000, this, unnamed.A.j(""));
		sql.setLength(0);
		sql.append(unnamed.A.j("")); 
		if (updateIfQueryFails(
				unnamed.A.j(""), 
				unnamed.A.j(""), 
				sql.toString())) 
			PerfLog.logAt(20000, this, unnamed.A.j(""));
	}

	/**
	 * Starts from true and sets it to false only when the wrapped query returns no first row, so
	 * any result row counts. Connection and SQL failures are rethrown as ErrorCodeException.
	 */
	public boolean hasRows(String query) throws ErrorCodeException {
		boolean hasRows;
		Connection conn;
		Statement stmt = null;
		ResultSet rs;
		try {
			conn = ConnectionPool.getInstance().getConnection();
			hasRows = true;
		} catch (SQLException se) {
			throw new ErrorCodeException(unnamed.A.j(""), se);
		}
		try {
			query = unnamed.A.j("") + query + unnamed.A.j("");
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			if (!rs.next())
				hasRows = false;
			rs.close();
			stmt.close();
		} catch (SQLException se) {
			throw new ErrorCodeException(unnamed.A.j("") + se.getMessage(), se);
		} finally {
			ConnectionPool.getInstance().releaseConnection(conn);
		}
		return hasRows;
	}

	/**
	 * Joins five fragments with CRLF, with none after the sixth, into the DDL guarded by
	 * createIfAbsent.
	 */
	private void createLogTable() throws ErrorCodeException {
		StringBuffer sql = new StringBuffer(174);
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")).append("\r\n");  
		sql.append(unnamed.A.j("")); 
		createIfAbsent(unnamed.A.j(""), sql.toString());
	}

	/**
	 * Treats any SQLException from the probe as a sign that the change is missing, runs the DDL on
	 * the same statement and returns true. If the DDL itself fails, that error escapes the inner
	 * catch and the outer one rethrows it as ErrorCodeException.
	 */
	protected boolean updateIfQueryFails(String query, String tableName, String ddl) throws ErrorCodeException {
		Connection conn;
		boolean updated;
		Statement stmt = null;
		try {
			conn = ConnectionPool.getInstance().getConnection();
			updated = false;
		} catch (SQLException se) {
			throw new ErrorCodeException(unnamed.A.j(""), se);
		}
		try {
			// The probe is built from fixed text around the table name and the caller's query; if
			// it executes without error, even with no rows, nothing is changed.
			query = unnamed.A.j("") + tableName + unnamed.A.j("") + query + unnamed.A.j("");
			stmt = conn.createStatement();
			ResultSet rs = null;
			try {
				rs = stmt.executeQuery(query);
				rs.close();
				stmt.close();
			} catch (SQLException e) {
				stmt.executeUpdate(ddl);
				stmt.close();
				updated = true;
			}
		} catch (SQLException se) {
			throw new ErrorCodeException(unnamed.A.j("") + se.getMessage(), se);
		} finally {
			ConnectionPool.getInstance().releaseConnection(conn);
		}
		return updated;
	}
	
	/**
	 * Does nothing unless the server is standalone. The builders run in the order written, and an
	 * ErrorCodeException thrown by any one of them stops the rest.
	 */
	public void upgradeDatabase() throws ErrorCodeException {
		if (ServerConfig.getInstance().isStandalone()) {
			createStatsTable();
			createMetadataTables();
			createSessionTable();
			createCacheTable();
			createUserTable();
			createLogTable();
			createConfigTable();
			createAuditTable();
		}
	}	
}
