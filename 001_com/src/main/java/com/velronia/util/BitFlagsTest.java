/*
 * JUnit 3 test that sets and clears one bit in an int mask through BitUtils and BitFlags. Under
 * TestCase, only methods named test* run automatically.
 */
package com.velronia.util;

import junit.framework.TestCase;

public class BitFlagsTest extends TestCase {

	/**
	 * Each field holds one single bit, written in hex.
	 */
	int flag1		    	= 0x00000001;
	int flag2		    	= 0x00000002;
	int flag4		    	= 0x00000004;
	int flag8		    	= 0x00000008;
	int flag16		    	= 0x00000010;
	int flag32		    	= 0x00000020;
	int flag64		    	= 0x00000040;
	int flag128		    	= 0x00000080;
	int flag256		    	= 0x00000100;
	
	public void checkBitOps() {
		
		// Set 
		int flags 			= flag1 | flag2; // 3
		// 1 | 128 | 2 = 131, i.e. 0x83.
		int expectedFlags 	= flag1 | flag128 | flag2;  
		
		flags = BitUtils.setBits( flags, flag128);
		
		assertEquals( expectedFlags, flags);
		
		// Reset 
		
		expectedFlags = flag1 | flag2;	
		flags = BitUtils.clearBits( flags, flag128);
		
		assertEquals( expectedFlags, flags);
	} 
	
	public void testBitMasking() {

		int x = flag1 | flag2;

		// Setting bit 128 on 3 must give 131, and clearing it must restore 3.
		int y = BitFlags.setFlags(x, flag128);
		assertEquals(flag1 | flag128 | flag2, y);

		assertEquals(x, 	BitFlags.clearFlags(y, flag128));
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}
	
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
