/*
 * Runs a full round trip on the FileLockRegistry singleton: acquire a lock, save, reload from
 * disk, then release. The singleton works on the real registry file, so counts are checked against
 * cntBefore rather than against fixed numbers.
 */
package com.velronia.wefmanager.support;

import java.io.File;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import com.velronia.core.exceptions.CheckedWrapperException;

import unnamed.StringDecoder;

/**
 * Test FileLockRegistry class
 */
public class FileLockRegistryTest {


	/**
	 * @throws Exception
	 */
	@Before
	public void setUp() throws Exception {
	}

	/**
	 * @throws Exception
	 */
	@After
	public void tearDown() throws Exception {
	}


	@Test
	public void testLockRegistry() {
		int cntBefore = FileLockRegistry.getInstance(). getLockCount();
		// The expiry is 24*60*60*1000 = 86,400,000 ms ahead, so save() does not drop the entry as
		// expired.
		FileLockEntry entry = new FileLockEntry (StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), System.currentTimeMillis(), System.currentTimeMillis () + 24*60*60*1000L);
		try {
			File lockedFile = entry.resolveLockFile();
			Assert.assertTrue (FileLockRegistry.getInstance().acquire(lockedFile, entry));
		} 
		catch (CheckedWrapperException e) {
			Assert.fail (e.getMessage());
		}
		
		FileLockRegistry.getInstance().save();
		FileLockRegistry.getInstance().reset();
		// reset() clears memory and reloads, so this count reflects only what save() wrote.
		Assert.assertEquals (FileLockRegistry.getInstance(). getLockCount(), cntBefore + 1);
		
		FileLockRegistry.getInstance().release(entry.getUserName(), entry.getFileName(), entry.getSharedFolderName());		
		FileLockRegistry.getInstance().save();
		// The count is checked in memory; the save above writes the registry without the entry.
		Assert.assertEquals (FileLockRegistry.getInstance(). getLockCount(), cntBefore);
		
	}
	

}
