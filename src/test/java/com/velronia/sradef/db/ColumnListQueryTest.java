package com.velronia.sradef.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import org.junit.Test;

/**
 * selectAll() is the page list of FileListingAction when the API is off: every row the query returns
 * becomes a page record, walked with current()/moveNext(). Its SQL is hidden (empty), so the database
 * is a stand-in that answers any query with three rows.
 */
public class ColumnListQueryTest {

	@Test
	public void selectAllKeepsEveryRowAndClosesTheStatement() throws Exception {
		final boolean[] closed = { false };
		ColumnListQuery query = new ColumnListQuery(threeRows(closed, new String[1]));
		assertEquals(0, query.getRowCount());
		assertEquals(3, query.selectAll());
		assertEquals(3, query.getRowCount());
		assertTrue(closed[0]);
		assertEquals("row1", query.current().getAddress());
		assertTrue(query.moveNext());
		assertTrue(query.moveNext());
		assertEquals("row3", query.current().getAddress());
		assertFalse(query.moveNext());
	}

	/** select(where) is the page list of the listings, the export and the site copy: the rows of its where clause. */
	@Test
	public void selectLoadsTheRowsOfItsWhereClause() throws Exception {
		String[] sql = new String[1];
		ColumnListQuery query = new ColumnListQuery(threeRows(new boolean[1], sql));
		assertEquals(3, query.select(" site = 'site7'"));
		assertTrue(sql[0], sql[0].endsWith(" site = 'site7'"));
		assertEquals("row1", query.current().getAddress());
		assertEquals(3, query.getRowCount());
	}

	/**
	 * A stand-in database that answers any query with three rows, notes when the statement is closed
	 * and keeps the last query in sql[0].
	 */
	public static Connection threeRows(final boolean[] closed, final String[] sql) {
		final int[] next = { 0 };
		final ResultSet rs = (ResultSet) Proxy.newProxyInstance(ColumnListQueryTest.class.getClassLoader(),
				new Class<?>[] { ResultSet.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "next": return Boolean.valueOf(++next[0] <= 3);
					case "getInt": return Integer.valueOf(next[0]);
					case "getString": return "row" + next[0];
					case "getTimestamp": return new Timestamp(next[0]);
					default: return null;
					}
				});
		final Statement st = (Statement) Proxy.newProxyInstance(ColumnListQueryTest.class.getClassLoader(),
				new Class<?>[] { Statement.class }, (p, m, a) -> {
					if (m.getName().equals("close")) closed[0] = true;
					if (!m.getName().equals("executeQuery")) return null;
					sql[0] = (String) a[0];
					return rs;
				});
		return (Connection) Proxy.newProxyInstance(ColumnListQueryTest.class.getClassLoader(),
				new Class<?>[] { Connection.class }, (p, m, a) -> m.getName().equals("createStatement") ? st : null);
	}
}
