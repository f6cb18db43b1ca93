/*
 * Runs against the shared recycle bin manager and real files under a root directory. The bin may
 * already hold entries, so every count check is relative to a baseline read first. Two files are
 * recycled with recycleOrDelete and restored through removeEntry. Then a folder with three copied
 * files is built, recycled with moveToRecycleBin, found by name and restored the same way.
 */
package com.velronia.wefmanager.recycle;

import com.velronia.util.FileUtils;
import com.velronia.util.FlaggedEntry;
import com.velronia.fileops.FileInspector;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import unnamed.StringDecoder;

/**
 * <p>End to end test that recycles two files and a folder and restores them.</p>
 * 
 * <pre>
 * 	Step 1. Move two files to the recycle bin
 * 	Step 2. Verify the recycle bin count
 * 	Step 3. Restore the two files
 * 	Step 4. Create a directory structure with three files
 * 	Step 5. Move the directory to the recycle bin
 * 	Step 6. Restore the directory and verify its three files
 * </pre>
 */
public class RecycleBinIntegrationTest {

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testDeleteAndRestore() {		
		// Set before any manager call below.
		System.setProperty("", StringDecoder.decode(""));
		
		String owner = StringDecoder.decode("");
		String ownerId = "";
			
			
		// Baseline count, because entries from earlier runs may still be in the bin.
		int numberOfExistingEntries = RecycleBinManager.getInstance().getCount();
		

		File rootDir = new File(StringDecoder.decode(""));
		File file1 = new File (rootDir, StringDecoder.decode(""));
		File file2 = new File (rootDir, StringDecoder.decode(""));		
		
		long size = file1.length();
		// Each recycled file should be reported as one item whose size equals the length read just
		// before.
		FlaggedEntry flaggedEntry = RecycleBinManager.getInstance().recycleOrDelete(owner, ownerId , file1, true);
		Assert.assertEquals(size, flaggedEntry.getSize());
		Assert.assertEquals(1L, flaggedEntry.getCount());
		
		size = file2.length();
		flaggedEntry = RecycleBinManager.getInstance().recycleOrDelete(owner, ownerId , file2, true);
		Assert.assertEquals(size, flaggedEntry.getSize());
		Assert.assertEquals(1L, flaggedEntry.getCount());
			
		// Both files add one entry each to the baseline.
		Assert.assertEquals(numberOfExistingEntries+2, RecycleBinManager.getInstance().getCount());
		
		List<RecycleBinEntry> recycleBinEntries = RecycleBinManager.getInstance().listEntries(SortMode.DEFAULT);
		// Only the entries for these two paths are restored, and other entries in the bin are left
		// alone.
		for (RecycleBinEntry recycleBinEntry : recycleBinEntries) {
			if (recycleBinEntry.getOriginalPath().equals(file1.getAbsolutePath()) || recycleBinEntry.getOriginalPath().equals(file2.getAbsolutePath())) {
				// removeEntry must bring the file back, as the exists checks below require.
				RecycleBinManager.getInstance().removeEntry(recycleBinEntry);
			}
		}
		
		Assert.assertEquals(numberOfExistingEntries, RecycleBinManager.getInstance().getCount());
		Assert.assertTrue(file1.exists());
		Assert.assertTrue(file2.exists());
		
		
		File deleteDir = new File(rootDir, StringDecoder.decode(""));
		// Leftovers from a previous run are removed so the folder starts empty, and a failed
		// delete fails the test.
		if (deleteDir.exists()) {
			if (!FileUtils.deleteTree(deleteDir)) {
				Assert.fail(StringDecoder.decode(""));
			}
		}
		deleteDir.mkdirs();
		
		// Two copies at the top level and one in a subfolder give the three files counted below.
		File subFile1 = new File (deleteDir, file1.getName());
		File subFile2 = new File (deleteDir, file2.getName());
		FileInspector.selectImplementation().copyFile(file1, subFile1);
		FileInspector.selectImplementation().copyFile(file2, subFile2);
		
		File subDir = new File (deleteDir, StringDecoder.decode(""));
		subDir.mkdirs();
		File subFile3 = new File (subDir, file1.getName());
		FileInspector.selectImplementation().copyFile(file1, subFile3);
		
		Assert.assertEquals(3L, FileUtils.summarizeTopLevel(deleteDir, null).getFiles());
		
		// With deleteOriginal true the folder itself must be gone afterwards.
		RecycleBinManager.getInstance().moveToRecycleBin(owner, ownerId, deleteDir, true);
		Assert.assertFalse(deleteDir.exists());

		// Looked up by folder name, and exactly one entry is expected.
		List<RecycleBinEntry> deletedFiles = RecycleBinManager.getInstance().listEntriesByName(SortMode.DEFAULT, deleteDir.getName());
		Assert.assertEquals(1L, deletedFiles.size());
		RecycleBinEntry entry = deletedFiles.get(0);
		RecycleBinManager.getInstance().removeEntry(entry);
		
		// Restoring the folder returns the count to baseline and brings back all three files.
		Assert.assertEquals(numberOfExistingEntries, RecycleBinManager.getInstance().getCount());
		Assert.assertTrue(deleteDir.exists());
		Assert.assertEquals(3L, FileUtils.summarizeTopLevel(deleteDir, null).getFiles());
		
		
	}

}
