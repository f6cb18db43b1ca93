package com.velronia.sradef.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A page record round trip through an embedded Derby database under a temp folder.
 * The record's SQL is hidden (empty decoded strings), so the run stops at the first statement.
 */
public class DbRecord2Test {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String url;
	private Connection connection;

	@Before
	public void openDatabase() throws Exception {
		System.setProperty("derby.stream.error.file", folder.newFile("derby.log").getPath());
		url = "jdbc:derby:" + folder.getRoot().getAbsolutePath() + "/pages";
		connection = DriverManager.getConnection(url + ";create=true");
	}

	@After
	public void closeDatabase() throws Exception {
		connection.close();
		try {
			DriverManager.getConnection(url + ";shutdown=true");
		} catch (SQLException expected) {
			// Derby reports a shut down database with an exception
		}
	}

	@Test
	public void saveAndLoadStopAtTheEmptyHiddenSql() throws Exception {
		DbRecord2 record = new DbRecord2(connection);
		Timestamp now = new Timestamp(System.currentTimeMillis());
		try {
			record.setValues("title", "description", "site", "status", 7, "home", "notes", now, now, 0, "comment");
			fail("the insert ran");
		} catch (SQLException e) {
			assertEquals("42X01", e.getSQLState());
		}
		// the failed insert was rolled back and auto-commit is on again
		assertTrue(connection.getAutoCommit());
		assertFalse(record.isSaved());
		assertNull(record.getSequence());
		assertEquals("home", record.getAddress());

		try {
			record.load(1);
			fail("the select ran");
		} catch (SQLException e) {
			assertEquals("42X01", e.getSQLState());
		}
	}
}
