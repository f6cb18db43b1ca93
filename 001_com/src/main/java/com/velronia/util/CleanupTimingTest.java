/*
 * Checks that HashUtil.hashFilePath gives a fixed expected hash for a fixed path, then times
 * HashUtil.hashFile on one file and prints the elapsed milliseconds; an AppException from either
 * call fails the test with its message.
 */
package com.velronia.util;

import com.velronia.errors.AppException;

import java.io.File;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class CleanupTimingTest extends TestCase {

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testCleanupTiming() {
		try {
				
			String hash = HashUtil.hashFilePath(StringDecoder.decode(""));
			assertEquals(StringDecoder.decode(""), hash); 
			
			File f = new File(StringDecoder.decode(""));
			
			long start = System.currentTimeMillis();
			
			HashUtil.hashFile(f);
			
			System.out.println((new StringBuilder(StringDecoder.decode(""))).append(System.currentTimeMillis()-start).append(StringDecoder.decode("")).toString());
		} catch (AppException ex) {
			ex.printStackTrace();
			fail(ex.getMessage());	
		}
		
		
		
	}
}
