/*
 * JUnit tests for RecycleBinItem: one checks isExpired against deletion times moved back by fixed
 * spans, the other moves a file into the bin, rebuilds an item from the recycled file and restores
 * it.
 */
package com.velronia.wefmanager.recyclebin;

import java.io.File;

import com.velronia.errors.AppException;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class RecycleBinTest2 {

	@Test
	public void testExpiry () {
		RecycleBinItem rb = new RecycleBinItem (new File(unnamed.L.m("")), unnamed.L.m(""), unnamed.L.m(""), false, null);
		Assert.assertFalse(rb.isExpired());
		
		// 48*60*60*1000 is 172,800,000 ms, well within int range.
		rb.deletedTime = System.currentTimeMillis() - 48*60*60*1000; // 2 days
		Assert.assertFalse(rb.isExpired());
		
		rb.deletedTime = System.currentTimeMillis() - 8*24*60*60*1000; // 8 days
		Assert.assertTrue(rb.isExpired());
		
		// The L suffix forces long arithmetic; 800 days is 69,120,000,000 ms, which would overflow
		// int.
		rb.deletedTime = System.currentTimeMillis() - 800L*24*60*60*1000; // 800 days
		Assert.assertTrue(rb.isExpired());
	}
	
	
	@After
	public void tearDown() throws Exception {
	}

	
	@Test
	public void testRecycleAndRestore() {
		File f = new File (unnamed.L.m(""), unnamed.L.m(""));
		
		long originalSize = f.length();
		long modTime = f.lastModified();
		
		// Move this file to the recycle bin
		RecycleBinItem rb = new RecycleBinItem (f, unnamed.L.m(""), "", false, null);
		OperationResult or = rb.moveToRecycleBin(true);
		Assert.assertEquals(1, or.getStatus());
		Assert.assertFalse(f.exists());
		
		// The original file is now in recycle bin.
		String recycledFile = rb.getRecycledPath();
		Assert.assertNotNull(recycledFile);
		File newFile = new File (recycledFile);
		Assert.assertTrue(newFile.exists());

		
			// Reload and restore
			try {
				// A second item is read back from the recycled file, so restoring goes through
				// that file rather than through rb.
				RecycleBinItem restoredRb = new RecycleBinItem (newFile);
				restoredRb.restoreFromFile(newFile);
			} catch (AppException e) {
				Assert.fail(e.getMessage());
			}
			Assert.assertTrue(f.exists());
			// Size and modification time must match the values read before the move.
			Assert.assertEquals(originalSize, f.length());
			Assert.assertEquals(modTime, f.lastModified());
	}

	@Before
	public void setUp() throws Exception {
	}

}
