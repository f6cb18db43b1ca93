/*
 * Tests ArchiveFolder on a real folder tree built under a test root, and deletes the tree at the
 * end. testCleanup first checks the error codes that purgeOldFiles returns. It then backdates
 * chosen files with setLastModified and expects the return value to equal the summed bytes of the
 * files it removed. testScan checks how many entries are left after rotateArchives.
 */
package com.velronia.wefmanager.cache;

import com.velronia.errors.ConfigException;
import com.velronia.util.FileUtils;
import com.velronia.util.FileUtils2;
import com.velronia.sradef.model.Settings;

import java.io.File;
import java.io.FilenameFilter;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class CacheCleanerTest {

	@Before
	public void setUp() throws Exception {
	}

	@Test
	public void testCleanup() {
		int days = 5; 
		try {
			// The test fails at once if Settings rejects this parameter.
			Settings.getInstance().putParameter("", "", (short) 2) ;
		} catch (ConfigException e) {
			Assert.fail(e.getMessage());
		}
		
		// Create a temp folder
		File root = new File(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode("")); 
		root.mkdirs(); 
		
		ArchiveFolder cf = new ArchiveFolder(); 
		cf.setPath(root.getAbsolutePath() + unnamed.StringDecoder.decode("")) ; 
		cf.setAlias(unnamed.StringDecoder.decode("")); 
		cf.setNotes(unnamed.StringDecoder.decode("")); 
		cf.setName(unnamed.StringDecoder.decode("")); 

		// The first path is the root with a suffix appended, and purgeOldFiles must return -1 for
		// it.
		Assert.assertEquals(-1, cf.purgeOldFiles());
		cf.setPath(root.getAbsolutePath()); 
		
		// With the real root in place but setMaxAgeDays not yet called, purgeOldFiles returns -2.
		Assert.assertEquals(-2, cf.purgeOldFiles());
		
		cf.setMaxAgeDays(5); 
		
		// Create files in the root folder
		File file1 = new File(root, unnamed.StringDecoder.decode(""));
		File file2 = new File(root, unnamed.StringDecoder.decode("")); 
		FileUtils2.writeText(file1, unnamed.StringDecoder.decode("")); 
		FileUtils2.writeText(file2, unnamed.StringDecoder.decode("")); 

		// Create files in a sub-folder
		File less = new File(root, unnamed.StringDecoder.decode("")); 
		less.mkdirs(); 
		File file3 = new File(less, unnamed.StringDecoder.decode("")); 
		File file4 = new File(less, unnamed.StringDecoder.decode("")); 
		File file5 = new File(less, unnamed.StringDecoder.decode("")); 
		FileUtils2.writeText(file3, unnamed.StringDecoder.decode("")); 
		FileUtils2.writeText(file4, unnamed.StringDecoder.decode("")); 
		FileUtils2.writeText(file5, unnamed.StringDecoder.decode("")); 
		
		// Set the file time to a few days ago (0 through days current)
		Assert.assertTrue(file2.exists()); 
		// 24 * 3600000L is one day in milliseconds, and the L keeps the product in long
		// arithmetic. days + 2 sets the file 7 days back, past the 5-day limit.
		file2.setLastModified(System.currentTimeMillis() - ((24 * 3600000L) * (days + 2))); // 2 days older
		file4.setLastModified(System.currentTimeMillis() - ((24 * 3600000L) * (days + 2))); 
		// The file is set 5 days minus one hour back: 432000000 - 3600000 = 428400000 ms. That is
		// just inside the limit, so file5 must survive.
		file5.setLastModified(System.currentTimeMillis() - ((24 * 3600000L) * (days + 0) - 3600000L));  // 1 hour younger
		
		// Test 1
		// Delete files that are older than 5 days = file2 + file 4
		Assert.assertEquals(file2.length() + file4.length () , cf.purgeOldFiles());
		// The expected sum read the file lengths before purgeOldFiles ran, because Java evaluates
		// arguments left to right. file1 was never backdated.
		Assert.assertFalse(file2.exists());
		Assert.assertTrue(file1.exists());

		// Clean up - remove the test data folder
		FileUtils.deleteRecursive(root);
	}
	

	@Test
	public void testScan() {
 		// Create a temp folder
		File root = new File(unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode("")); 
		root.mkdirs(); 
		
		ArchiveFolder cf = new ArchiveFolder(); 
		cf.setPath(root.getAbsolutePath()); 
		cf.setAlias(unnamed.StringDecoder.decode("")); 
		cf.setNotes(unnamed.StringDecoder.decode("")); 
		cf.setName(unnamed.StringDecoder.decode("")); 
 		cf.rotateArchives(); 

 		// Passing a null filter makes summarize count every entry under root.
 		Assert.assertEquals(2, FileUtils.summarize(root, (FilenameFilter) null).getCount());
 		
 		// Clean up - remove the test data folder
 		FileUtils.deleteRecursive(root);
	}
 
	@After
	public void tearDown() throws Exception {
	}

}
