package com.velronia.wefmanager.core;

import com.velronia.errors.ConfigException;

import java.io.File;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import unnamed.StringDecoder;

public class LicenseStoreTest 
{
	@Before
	public void setUp() throws Exception 
	{
		
	}

	@After
	public void tearDown() throws Exception 
	{
		
	}
	
	@Test
	public void testStoreAndRemove ()
	{
		int originalSize = LockRegistry.getInstance().size();
		
		FileLockEntry fle = new FileLockEntry(
				StringDecoder.decode(""), 
				StringDecoder.decode(""), 
				StringDecoder.decode(""), 
				System.currentTimeMillis(), // fromDate
				System.currentTimeMillis() + 24 * 60 * 60 * 1000 // toDate
				);
		
		try
		{
			File file = fle.resolveFile();
			Assert.assertTrue(LockRegistry.getInstance().lockFile(file, fle));
		}
		catch(ConfigException e)
		{
			Assert.fail(e.getMessage());
		}
		
		LockRegistry.getInstance().save();
		
		LockRegistry.getInstance().reload();
		
		Assert.assertEquals(LockRegistry.getInstance().size(), originalSize + 1);
		
		LockRegistry.getInstance().release(fle.getMountingPoint(), fle.getPath(), fle.getLockedBy());
		
		LockRegistry.getInstance().save();
		
		Assert.assertEquals(LockRegistry.getInstance().size(), originalSize);
	}
}
