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
		final int[] next = { 0 };
		final boolean[] closed = { false };
		final ResultSet rs = (ResultSet) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ResultSet.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "next": return Boolean.valueOf(++next[0] <= 3);
					case "getInt": return Integer.valueOf(next[0]);
					case "getString": return "row" + next[0];
					case "getTimestamp": return new Timestamp(next[0]);
					default: return null;
					}
				});
		final Statement st = (Statement) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Statement.class }, (p, m, a) -> {
					if (m.getName().equals("close")) closed[0] = true;
					return m.getName().equals("executeQuery") ? rs : null;
				});
		Connection conn = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Connection.class }, (p, m, a) -> m.getName().equals("createStatement") ? st : null);

		ColumnListQuery query = new ColumnListQuery(conn);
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
}
