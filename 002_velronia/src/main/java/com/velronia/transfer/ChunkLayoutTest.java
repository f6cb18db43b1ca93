/*
 * Checks ChunkLayout's chunk count and final chunk size for an exact fit, a remainder, and lengths
 * beyond the int range.
 */
package com.velronia.transfer;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import unnamed.StringDecoder;

public class ChunkLayoutTest {

	public static final long ONE_GIGABYTE = 1024 * 1024 * 1024;
	
	@Before
	public void setUp() throws Exception { }
	
	@After
	public void tearDown() throws Exception { }

	@Test
	public void testChunkLayout() {
		ChunkLayout layout = new ChunkLayout(507, 20971520L);
		// This layout is only printed, never asserted.
		System.out.println(StringDecoder.decode("") + layout.chunkCount);
		
		layout = new ChunkLayout(50000, 50000);
		Assert.assertEquals(1, layout.chunkCount);
		Assert.assertEquals(50000, layout.lastChunkSize);
		
		layout = new ChunkLayout(20, 45);
		Assert.assertEquals(3, layout.chunkCount);
		Assert.assertEquals(5, layout.lastChunkSize);
		
		// 2^30 + 50000 bytes in 2^20-byte chunks gives 1024 full chunks plus one of 50000 bytes,
		// so 1025.
		layout = new ChunkLayout(1024 * 1024, ONE_GIGABYTE + 50000);
		Assert.assertEquals(1025, layout.chunkCount);
		Assert.assertEquals(50000, layout.lastChunkSize);
		
		// ONE_GIGABYTE is a long, so 50 times it stays exact: 51200 full chunks plus a 50000-byte
		// one give 51201.
		layout = new ChunkLayout(1024 * 1024, (50 * ONE_GIGABYTE) + 50000);
		Assert.assertEquals(51201, layout.chunkCount);
		Assert.assertEquals(50000, layout.lastChunkSize);
	}

}
