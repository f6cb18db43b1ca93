package com.velronia.sradef.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.velronia.sradef.db.ColumnListQueryTest;

/**
 * executeAll() is the page list of ReportPage outside secure mode: every row the query returns
 * becomes a page record, walked with getCurrent()/next(). Its SQL is hidden (empty), so the database
 * is a stand-in that answers any query with three rows.
 */
public class StringListQueryTest {

	@Test
	public void executeAllKeepsEveryRowAndClosesTheStatement() throws Exception {
		final boolean[] closed = { false };
		StringListQuery query = new StringListQuery(ColumnListQueryTest.threeRows(closed, new String[1]));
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

	/** execute(where) is the page list of the reports, the lookup and the page tree: the rows of its where clause. */
	@Test
	public void executeLoadsTheRowsOfItsWhereClause() throws Exception {
		String[] sql = new String[1];
		StringListQuery query = new StringListQuery(ColumnListQueryTest.threeRows(new boolean[1], sql));
		assertEquals(3, query.execute(" site = 'site7'"));
		assertTrue(sql[0], sql[0].endsWith(" site = 'site7'"));
		assertEquals("row1", query.getCurrent().getAddress());
		assertEquals(3, query.getCount());
	}
}
