package com.velronia.sradef;

import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.pool.ConnectionPool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import unnamed.StringDecoder;

/**
 * Console commands for testing and maintaining the connection pool.
 */
public class CommandRunner {

	/**
	 * Runs a query on a pooled connection to check that it works.
	 */
	private void testConnection() {
		Connection conn = null;
		try {
			conn = ConnectionPool.getInstance().getConnection();
		} catch (SQLException sqle) {
			PerfLog.logAt(40000, this, sqle.getMessage(), sqle);
			return;
		}

		try {
			Statement pstmt = conn.createStatement();
			ResultSet rst = pstmt.executeQuery(StringDecoder.decode(""));
			rst.next();
		} catch (Exception se) {
			PerfLog.logAt(40000, this, se.getMessage(), se);
		} finally {
			ConnectionPool.getInstance().releaseConnection(conn);
		}
	}

	/**
	 * Processes commands until the quit command is entered, printing a line after each processed command.
	 */
	private void runLoop() {
		boolean toQuit = handleCommand();
		while (toQuit) {
			System.out.println(StringDecoder.decode(""));
			toQuit = handleCommand();
		}
	}

	/**
	 * Reads one command and runs it. Returns false when the quit command was entered.
	 */
	private boolean handleCommand() {
		boolean toQuit = true;
		String command = FileUtils2.prompt(
				StringDecoder.decode(""),
				StringDecoder.decode(""));
		if (command.equals(StringDecoder.decode(""))) {
			toQuit = false;
		} else if (command.equals("")) {
			testConnection();
		} else if (command.equals(StringDecoder.decode(""))) {
			for (int i = 0; i < 10; i++) {
				testConnection();
			}
		} else if (command.equals(StringDecoder.decode(""))) {
			for (int i = 0; i < 100; i++) {
				testConnection();
			}
		} else if (command.equals(StringDecoder.decode(""))) {
			for (int i = 0; i < 1000; i++) {
				testConnection();
			}
		} else if (command.equals(StringDecoder.decode(""))) {
			System.out.println(StringDecoder.decode(
					"") + ConnectionPool.getInstance().getMaxSize()
					+ StringDecoder.decode(
					"") + ConnectionPool.getInstance().getPoolSize());
		} else if (command.equals(StringDecoder.decode(
				""))) {
			System.gc();
		} else if (command.equals(StringDecoder.decode(""))) {
			FileUtils2.execute(StringDecoder.decode(
					""));
		} else if (command.equals(StringDecoder.decode(
				""))) {
			ConnectionPool.getInstance().closeIdleConnections();
		} else {
			System.out.println(StringDecoder.decode(
					""));
		}
		return toQuit;
	}
}
