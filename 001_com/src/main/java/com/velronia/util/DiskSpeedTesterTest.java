package com.velronia.util;

import junit.framework.TestCase;

/**
 * Validates methods/functionality of <code>Paginator</code> class
 * 
 * 
 */
public class DiskSpeedTesterTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * Validates <code>Paginator</code> methods with two or more pages of content
	 */
	public void testPositionCounts() {

		// is on first
		assertEquals(0, new Paginator(1, 100, true).getOffset(1));
		assertEquals(0, new Paginator(50, 100, true).getOffset(1));
		assertEquals(0, new Paginator(99, 100, true).getOffset(1));

		// on first of next page
		assertEquals(50, new Paginator(150, 100, true).getOffset(1));
		assertEquals(0, new Paginator(150, 100, true).getOffset(2));
		assertEquals(1, new Paginator(100, 100, true).getOffset(2));

		// just one more record should trigger page two
		assertEquals(0, new Paginator(101, 100, true).getOffset(2));
		assertEquals(1, new Paginator(101, 100, true).getOffset(1));

		// is on first
		assertEquals(0, new Paginator(1, 100, true).getEndIndex(1));
		assertEquals(49, new Paginator(50, 100, true).getEndIndex(1));
		assertEquals(49, new Paginator(50, 100, true).getEndIndex(2));

		// on first of next page
		assertEquals(1, new Paginator(1, 100, true, true).getEndIndex(1));
		assertEquals(50, new Paginator(50, 100, true, true).getEndIndex(1));
		assertEquals(50, new Paginator(50, 100, true, true).getEndIndex(2));

		// records on second page but test second page
		assertEquals(0, new Paginator(150, 100, true).getOffset(2));
		assertEquals(49, new Paginator(150, 100, true).getEndIndex(2));

		// records on third page
		assertEquals(0, new Paginator(201, 100, true).getOffset(3));
		assertEquals(0, new Paginator(201, 100, true).getEndIndex(3));
		assertEquals(1, new Paginator(201, 100, true).getOffset(2));
		assertEquals(100, new Paginator(201, 100, true).getEndIndex(2));
		assertEquals(101, new Paginator(201, 100, true).getOffset(1));
		assertEquals(200, new Paginator(201, 100, true).getEndIndex(1));

		// new order

		// is on first
		assertEquals(0, new Paginator(1, 100, false).getOffset(1));
		assertEquals(0, new Paginator(50, 100, false).getOffset(1));
		assertEquals(0, new Paginator(99, 100, false).getOffset(1));

		// on first of next page
		assertEquals(0, new Paginator(150, 100, false).getOffset(1));
		assertEquals(100, new Paginator(150, 100, false).getOffset(2));
		assertEquals(0, new Paginator(100, 100, false).getOffset(2));
		assertEquals(100, new Paginator(101, 100, false).getOffset(2));
		assertEquals(0, new Paginator(101, 100, false).getOffset(1));

		// is on first
		assertEquals(0, new Paginator(1, 100, false).getEndIndex(1));
		assertEquals(49, new Paginator(50, 100, false).getEndIndex(1));
		assertEquals(49, new Paginator(50, 100, false).getEndIndex(2));

		// on first of next page
		assertEquals(1, new Paginator(1, 100, false, true).getEndIndex(1));
		assertEquals(50, new Paginator(50, 100, false, true).getEndIndex(1));
		assertEquals(50, new Paginator(50, 100, false, true).getEndIndex(2));

		// records on second page but test second page
		assertEquals(100, new Paginator(150, 100, false).getOffset(2));
		assertEquals(149, new Paginator(150, 100, false).getEndIndex(2));

		// records on third page
		assertEquals(200, new Paginator(201, 100, false).getOffset(3));
		assertEquals(200, new Paginator(201, 100, false).getEndIndex(3));
		assertEquals(100, new Paginator(201, 100, false).getOffset(2));
		assertEquals(199, new Paginator(201, 100, false).getEndIndex(2));
		assertEquals(0, new Paginator(201, 100, false).getOffset(1));
		assertEquals(99, new Paginator(201, 100, false).getEndIndex(1));

	}

	/**
	 * Validate <code>Paginator</code> page counts for small record counts
	 */
	public void testSingleCounts() {

		// first first order
		assertEquals(1, new Paginator(-1, 100, true).getPageCount());
		assertEquals(1, new Paginator(3, 100, true).getPageCount());
		assertEquals(1, new Paginator(0, 100, true).getPageCount());
		assertEquals(1, new Paginator(99, 100, true).getPageCount());
		assertEquals(1, new Paginator(100, 100, true).getPageCount());
		assertEquals(2, new Paginator(103, 100, true).getPageCount());
		assertEquals(1, new Paginator(-1, -1, true).getPageCount());

		// first last order
		assertEquals(1, new Paginator(-1, 100, false).getPageCount());
		assertEquals(1, new Paginator(3, 100, false).getPageCount());
		assertEquals(1, new Paginator(0, 100, false).getPageCount());
		assertEquals(1, new Paginator(99, 100, false).getPageCount());
		assertEquals(1, new Paginator(100, 100, false).getPageCount());
		assertEquals(2, new Paginator(103, 100, false).getPageCount());
		assertEquals(1, new Paginator(-1, -1, false).getPageCount());

	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
