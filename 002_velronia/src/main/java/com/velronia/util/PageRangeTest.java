/*
 * JUnit 3 tests that fix Paginator's zero-based first and last item indices per page, and its page
 * counts, for three- and four-argument constructions with the third argument true or false. With
 * true, page 1 holds the highest indices and later pages move down; with false, pages climb upward
 * from index 0.
 */
package com.velronia.util;

import junit.framework.TestCase;

public class PageRangeTest extends TestCase
{

	/*
	 * @see TestCase#setUp()
	 */
	protected void setUp() throws Exception
	{
		super.setUp();
	}

	/*
	 * @see TestCase#tearDown()
	 */
	protected void tearDown() throws Exception
	{
		super.tearDown();
	}

	/**
	 * Page-range checks for each value of the third argument, with a page size of 100 as the
	 * second argument.
	 */
	public void testPageRanges()
	{
		// regular tests
		assertEquals( 0, new Paginator( 1, 100, true).getFirstItemIndex( 1));
		assertEquals( 0, new Paginator( 50, 100, true).getFirstItemIndex( 1));
		assertEquals( 0, new Paginator( 99, 100, true).getFirstItemIndex( 1));
		// With 150 and true, page 1 starts at 50 and page 2 covers 0 to 49, so the short remainder
		// lands at the start of the index range.
		assertEquals( 50, new Paginator( 150, 100, true).getFirstItemIndex( 1));
		assertEquals( 0, new Paginator( 150, 100, true).getFirstItemIndex( 2));
		assertEquals( 1, new Paginator( 100, 100, true).getFirstItemIndex( 2));
		assertEquals( 0, new Paginator( 101, 100, true).getFirstItemIndex( 2));
		assertEquals( 1, new Paginator( 101, 100, true).getFirstItemIndex( 1));
		
		assertEquals( 0, new Paginator( 1, 100, true).getLastItemIndex( 1));
		assertEquals( 49, new Paginator( 50, 100, true).getLastItemIndex( 1));
		// Page 2 of a single-page set returns the same 49 as page 1.
		assertEquals( 49, new Paginator( 50, 100, true).getLastItemIndex( 2));
		
		// The fourth argument true raises the last index by one: 50 gives 50 instead of 49, and 1
		// gives 1 instead of 0.
		assertEquals( 1, new Paginator( 1, 100, true, true).getLastItemIndex( 1));
		assertEquals( 50, new Paginator( 50, 100, true, true).getLastItemIndex( 1));
		assertEquals( 50, new Paginator( 50, 100, true, true).getLastItemIndex( 2));
		
		// for multiple pages
		assertEquals( 0, new Paginator( 150, 100, true).getFirstItemIndex( 2));
		assertEquals( 49, new Paginator( 150, 100, true).getLastItemIndex( 2));
		
		// With 201 and true: page 1 covers 101 to 200, page 2 covers 1 to 100, and page 3 holds
		// only index 0.
		assertEquals( 0, new Paginator( 201, 100, true).getFirstItemIndex( 3));
		assertEquals( 0, new Paginator( 201, 100, true).getLastItemIndex( 3));
		assertEquals( 1, new Paginator( 201, 100, true).getFirstItemIndex( 2));
		assertEquals( 100, new Paginator( 201, 100, true).getLastItemIndex( 2));
		assertEquals( 101, new Paginator( 201, 100, true).getFirstItemIndex( 1));
		assertEquals( 200, new Paginator( 201, 100, true).getLastItemIndex( 1));

		// =======================================================
		// inverted tests
		assertEquals( 0, new Paginator( 1, 100, false).getFirstItemIndex( 1));
		assertEquals( 0, new Paginator( 50, 100, false).getFirstItemIndex( 1));
		assertEquals( 0, new Paginator( 99, 100, false).getFirstItemIndex( 1));
		// With false, 150 puts page 1 at 0 and page 2 at 100 to 149.
		assertEquals( 0, new Paginator( 150, 100, false).getFirstItemIndex( 1));
		assertEquals( 100, new Paginator( 150, 100, false).getFirstItemIndex( 2));
		assertEquals( 0, new Paginator( 100, 100, false).getFirstItemIndex( 2));
		assertEquals( 100, new Paginator( 101, 100, false).getFirstItemIndex( 2));
		assertEquals( 0, new Paginator( 101, 100, false).getFirstItemIndex( 1));

		assertEquals( 0, new Paginator( 1, 100, false).getLastItemIndex( 1));
		assertEquals( 49, new Paginator( 50, 100, false).getLastItemIndex( 1));
		assertEquals( 49, new Paginator( 50, 100, false).getLastItemIndex( 2));

		// The fourth argument raises the last index by one here too.
		assertEquals( 1, new Paginator( 1, 100, false, true).getLastItemIndex( 1));
		assertEquals( 50, new Paginator( 50, 100, false, true).getLastItemIndex( 1));
		assertEquals( 50, new Paginator( 50, 100, false, true).getLastItemIndex( 2));
		
		// for multiple pages
		assertEquals( 100, new Paginator( 150, 100, false).getFirstItemIndex( 2));
		assertEquals( 149, new Paginator( 150, 100, false).getLastItemIndex( 2));
		
		// With 201 and false: page 1 covers 0 to 99, page 2 covers 100 to 199, and page 3 holds
		// only 200.
		assertEquals( 200, new Paginator( 201, 100, false).getFirstItemIndex( 3));
		assertEquals( 200, new Paginator( 201, 100, false).getLastItemIndex( 3));
		assertEquals( 100, new Paginator( 201, 100, false).getFirstItemIndex( 2));
		assertEquals( 199, new Paginator( 201, 100, false).getLastItemIndex( 2));
		assertEquals( 0, new Paginator( 201, 100, false).getFirstItemIndex( 1));
		assertEquals( 99, new Paginator( 201, 100, false).getLastItemIndex( 1));
	}
	
	// test page counts...
	public void testPageCounts()
	{
		// regular tests
		assertEquals( 1, new Paginator( -1, 100, true).getPageCount());
		// There is always at least one page, even for 0 or -1 items or a page size of -1; exactly
		// 100 items give 1 page and 103 give 2.
		assertEquals( 1, new Paginator( 3, 100, true).getPageCount());
		assertEquals( 1, new Paginator( 0, 100, true).getPageCount());
		assertEquals( 1, new Paginator( 99, 100, true).getPageCount());
		assertEquals( 1, new Paginator( 100, 100, true).getPageCount());
		assertEquals( 2, new Paginator( 103, 100, true).getPageCount());
		assertEquals( 1, new Paginator( -1, -1, true).getPageCount());
		
		// inverted
		assertEquals( 1, new Paginator( -1, 100, false).getPageCount());
		assertEquals( 1, new Paginator( 3, 100, false).getPageCount());
		assertEquals( 1, new Paginator( 0, 100, false).getPageCount());
		assertEquals( 1, new Paginator( 99, 100, false).getPageCount());
		assertEquals( 1, new Paginator( 100, 100, false).getPageCount());
		assertEquals( 2, new Paginator( 103, 100, false).getPageCount());
		assertEquals( 1, new Paginator( -1, -1, false).getPageCount());
	}
	
}
