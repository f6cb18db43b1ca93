/*
 * Interactive console for exercising the connection pool. A loop prompts for commands, and each
 * command either runs a one-row test query a fixed number of times, prints pool usage counts,
 * requests garbage collection, runs an external command or closes idle connections, until the exit
 * command ends the loop.
 */
package com.velronia.sradef;

import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.cache.demo.ConnectionPool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import unnamed.StringDecoder;

public class DatabaseMaintenance {
	/**
	 * Takes a connection from the shared pool, runs the query and reads only the first row. If no
	 * connection can be obtained, the error is logged and nothing else runs.
	 */
	private void runTestQuery() {
		Connection conn;
		try {
			conn = ConnectionPool.getInstance().getConnection();
		} catch (SQLException e) {
			Logger2.log(40000, this, e.getMessage(), e);
			return;
		}

		try {
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(StringDecoder.decode(""));
			rs.next();
		} catch (Exception e) {
			Logger2.log(40000, this, e.getMessage(), e);
		} finally {
			// Runs whether or not the query throws, so each connection taken above is always
			// passed to discard.
			ConnectionPool.getInstance().discard(conn);
		}
	}

	private void runLoop() {
		// Stops only when runCommand returns false, which happens only for the exit command. Any
		// other input, including unknown input, keeps the loop going.
		while (runCommand()) {
			System.out.println(StringDecoder.decode(""));
		}
	}

	private boolean runCommand() {
		String command = FileUtils2.prompt(StringDecoder.decode(""), StringDecoder.decode(""));
		// Checked before the other commands, so the exit input returns before any of them is
		// compared.
		if (command.equals(StringDecoder.decode(""))) {
			return false;
		}
		if (command.equals("")) {
			runTestQuery();
		} else if (command.equals(StringDecoder.decode(""))) {
			// Each iteration takes and discards its own connection, so the repeated runs share no
			// connection.
			for (int i = 0; i < 10; i++) {
				runTestQuery();
			}
		} else if (command.equals(StringDecoder.decode(""))) {
			for (int i = 0; i < 100; i++) {
				runTestQuery();
			}
		} else if (command.equals(StringDecoder.decode(""))) {
			for (int i = 0; i < 1000; i++) {
				runTestQuery();
			}
		} else if (command.equals(StringDecoder.decode(""))) {
			System.out.println(StringDecoder.decode("") + ConnectionPool.getInstance().getInUseCount() + StringDecoder.decode("")
					+ ConnectionPool.getInstance().getTotalCount());
		} else if (command.equals(StringDecoder.decode(""))) {
			System.gc();
		} else if (command.equals(StringDecoder.decode(""))) {
			FileUtils2.execute(StringDecoder.decode(""));
		} else if (command.equals(StringDecoder.decode(""))) {
			ConnectionPool.getInstance().closeIdle();
		} else {
			System.out.println(StringDecoder.decode(""));
		}
		return true;
	}
}
