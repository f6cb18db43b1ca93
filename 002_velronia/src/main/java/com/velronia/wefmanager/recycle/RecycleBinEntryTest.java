/*
 * Unit tests for recycle bin entries. One test sets the package-visible deletionTime directly and
 * checks isExpired against the retention period. The other archives a file into the recycle bin,
 * rebuilds an entry from the archive, restores from it, and expects the file back with the same
 * size and modification time.
 */
package com.velronia.wefmanager.recycle;

import java.io.File;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import com.velronia.core.exceptions.ErrorCodeException;

import unnamed.StringDecoder;

public class RecycleBinEntryTest {
	

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	/*
	 * Tests for a retension period of 7 days
	 */
	@Test
	public void testRetentionPeriod(){
		// A new entry takes the current time as its deletion time, so it is not expired.
		RecycleBinEntry entry = new RecycleBinEntry(new File(StringDecoder.decode("")), StringDecoder.decode(""), StringDecoder.decode(""), false, null);
		Assert.assertFalse(entry.isExpired());
		
		// Two days ago is inside the 7-day retention, while eight days ago is past it.
		entry.deletionTime = System.currentTimeMillis() - (2 * 24 * 60 *60 *1000);
		Assert.assertFalse(entry.isExpired());
		entry.deletionTime = System.currentTimeMillis() - (8 * 24 * 60 *60 *1000);
		Assert.assertTrue(entry.isExpired());
		// The L suffix is needed because 800 days is 69,120,000,000 ms, beyond int range.
		entry.deletionTime = System.currentTimeMillis() - (800L * 24 * 60 *60 *1000);
		Assert.assertTrue(entry.isExpired());
		
	  }

	@Test
	public void testRestore() {
		File aFile = new File(StringDecoder.decode(""), StringDecoder.decode(""));
		File aFileCopy = aFile;
		
		long size = aFileCopy.length();
		long lastMod = aFileCopy.lastModified();
		
		RecycleBinEntry archived = new RecycleBinEntry(aFileCopy, StringDecoder.decode(""), "", false , null);
		// With deleteOriginal true the source file must be gone once archiving succeeds.
		Assert.assertEquals(OperationResult.SUCCESS, archived.moveToRecycleBin(true).getStatus());
		
		Assert.assertFalse(aFileCopy.exists());
		String recyclePath = null;
		Assert.assertNotNull(recyclePath=archived.getRecycledPath());
		File recylceCopy = new File(recyclePath);
		Assert.assertTrue (recylceCopy.exists());
		
		try {
			// The entry is rebuilt from the archive's metadata before restoring from that same
			// file.
			RecycleBinEntry restored = new RecycleBinEntry (recylceCopy);
			restored.restoreFromFile(recylceCopy);			
		} catch (ErrorCodeException aEx) {
			Assert.fail(aEx.getMessage());
		}
		Assert.assertTrue(aFileCopy.exists());
		Assert.assertEquals(size, aFileCopy.length());
		Assert.assertEquals(lastMod, aFileCopy.lastModified());
		
	}
}
