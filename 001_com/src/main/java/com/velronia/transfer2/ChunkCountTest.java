/*
 * Checks PageSplit's page count and last-page size for several page and data sizes. The asserted
 * pairs follow ceiling division: the remainder becomes the last page, and when nothing is left
 * over the last page is a full page.
 */
package com.velronia.transfer2;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import unnamed.StringDecoder;

public class ChunkCountTest {
	
	/**
	 * The l suffix on the first factor makes the whole product long, so 50*GIGABYTE below stays in
	 * range instead of overflowing int.
	 */
	public static final long GIGABYTE = 1024l * 1024* 1024; 
	
	@Before
	public void setUp() throws Exception {
	}

	/**
	 * Tests calculation of chunk counts and last page size.
	 * 
	 */
	@Test
	public void testChunkCounts() {
		
		PageSplit counter = new PageSplit( 507, 20971520L );
		
		System.out.println( StringDecoder.decode("")+ counter.pageCount );
		counter = new PageSplit( 50000, 50000L);
		
		/* Test Case 1 */
		Assert.assertEquals( 1L, counter.pageCount);
		Assert.assertEquals( 50000L, counter.lastPageSize);
		
		/* Test Case 2*/
		counter = new PageSplit( 20, 45L);
		
		// 45 bytes in pages of 20 give two full pages plus 5 left over, so 3 pages with a last
		// page of 5.
		Assert.assertEquals( 3L, counter.pageCount);
		Assert.assertEquals( 5L, counter.lastPageSize);
		
		/* Test Case 3*/
		counter = new PageSplit( 1048576, GIGABYTE+ 50000L);
		
		Assert.assertEquals( 1025L, counter.pageCount);
		Assert.assertEquals( 50000L, counter.lastPageSize);
		
		/* Test Case 4*/
		counter = new PageSplit( 1048576, 50*GIGABYTE+ 50000L);
		
		Assert.assertEquals( 50*1024L+1, counter.pageCount);
		Assert.assertEquals( 50000L, counter.lastPageSize);
		
	}

	@After
	public void tearDown() throws Exception {
	}

}
