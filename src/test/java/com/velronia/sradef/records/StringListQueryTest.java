package com.velronia.sradef.records;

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
 * executeAll() is the page list of ReportPage outside secure mode: every row the query returns
 * becomes a page record, walked with getCurrent()/next(). Its SQL is hidden (empty), so the database
 * is a stand-in that answers any query with three rows.
 */
public class StringListQueryTest {

	@Test
	public void executeAllKeepsEveryRowAndClosesTheStatement() throws Exception {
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

		StringListQuery query = new StringListQuery(conn);
		assertEquals(0, query.getCount());
		assertEquals(3, query.executeAll());
		assertEquals(3, query.getCount());
		assertTrue(closed[0]);
		assertEquals("row1", query.getCurrent().getAddress());
		assertTrue(query.next());
		assertTrue(query.next());
		assertEquals("row3", query.getCurrent().getAddress());
		assertFalse(query.next());
	}
}
