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
		ColumnListQuery query = new ColumnListQuery(threeRows(closed));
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

	/** A stand-in database that answers any query with three rows and notes when the statement is closed. */
	public static Connection threeRows(final boolean[] closed) {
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
					return m.getName().equals("executeQuery") ? rs : null;
				});
		return (Connection) Proxy.newProxyInstance(ColumnListQueryTest.class.getClassLoader(),
				new Class<?>[] { Connection.class }, (p, m, a) -> m.getName().equals("createStatement") ? st : null);
	}
}
