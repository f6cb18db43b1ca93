/*
 * Exercises the recycle bin end to end through its singleton. Two existing files are recycled and
 * then restored through removeEntry, with the bin count checked against its starting value. Then a
 * folder with two files and a subfolder holding a third is recycled as a whole, found by name,
 * restored and checked to hold three files again. The test relies on the source files existing on
 * disk under the base directory.
 */
package com.velronia.wefmanager.recyclebin;

import com.velronia.util.FileUtils;
import com.velronia.util.UsageRecord;
import com.velronia.util.FileStats;
import com.velronia.files.FileInfoTool;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import unnamed.StringDecoder;

public class RecycleBinTest {

	@After
	public void tearDown() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
	}

	@Test
	public void testMoveAndRestore() {

		System.setProperty("", StringDecoder.decode(""));
		String userName;
		String password="";
		userName = StringDecoder.decode("");
		File base, f, d;
		long size;
		int originalCount;

		// The starting count is recorded so that entries already in the bin do not affect the
		// later count checks.
		originalCount = RecycleBin.getInstance().count();
		
		base = new File(StringDecoder.decode(""));
		f = new File (base, StringDecoder.decode(""));
		d = new File (base, StringDecoder.decode(""));
		
		size = f.length();
		// Each recycled file should report its own length and a count of one.
		UsageRecord res1 = RecycleBin.getInstance().delete(userName, password, f, true);
		Assert.assertEquals(size, res1.getSize());
		Assert.assertEquals(1, res1.getCount());
		size = d.length();
		UsageRecord res2 = RecycleBin.getInstance().delete(userName, password, d, true);
		Assert.assertEquals(size, res2.getSize());
		Assert.assertEquals(1, res2.getCount());
		

		Assert.assertEquals(originalCount+2, RecycleBin.getInstance().count());
		
		// Restore the entries that were just recycled
		List<RecycleBinItem> allItems = RecycleBin.getInstance().listAll(SortOrder.DEFAULT);
		
		// listAll also returns unrelated entries, so only those whose original path matches the
		// two test files are restored.
		for (RecycleBinItem rbi: allItems)
		{
			if (rbi.getOriginalPath().equals(f.getAbsolutePath()) || rbi.getOriginalPath().equals(d.getAbsolutePath()))
			{
				RecycleBin.getInstance().removeEntry(rbi);
			}
		}
		Assert.assertEquals(originalCount, RecycleBin.getInstance().count());
		Assert.assertTrue(f.exists());
		Assert.assertTrue(d.exists());

		/*
		 * Create a folder, and then add file and sub-folder in it
		 */
		File dir = new File(base, StringDecoder.decode(""));
		// A leftover directory from an earlier run is removed first so that the count of three
		// files holds.
		if  (dir.exists())
		{
			if (! FileUtils.deleteRecursive(dir))
				Assert.fail(StringDecoder.decode(""));
		}
		dir.mkdirs();		
		File f1 = new File(dir, f.getName());
		File f2 = new File(dir, d.getName());
		FileInfoTool.createOperations().copyContents(f, f1);
		FileInfoTool.createOperations().copyContents(d, f2);
		
		File sub = new File(dir, StringDecoder.decode(""));
		sub.mkdirs();
		File f3 = new File(sub, f.getName());
		FileInfoTool.createOperations().copyContents(f, f3);

		// The summary counts the three copied files: two at the top level and one in the
		// subfolder.
		FileStats summary = FileUtils.summarize(dir, (FilenameFilter) null);
		Assert.assertEquals(3, summary.getCount());
		
		RecycleBin.getInstance().remove(userName, password, dir, true);
		
		Assert.assertFalse(dir.exists());
		
		// The folder was recycled as a single entry, so exactly one match by name is expected.
		List<RecycleBinItem> itemsToRestore = RecycleBin.getInstance().listByName(SortOrder.DEFAULT, dir.getName());
		
		Assert.assertEquals(1, itemsToRestore.size());
		
		RecycleBin.getInstance().removeEntry(itemsToRestore.get(0));
		
		Assert.assertEquals(originalCount, RecycleBin.getInstance().count());
		
		Assert.assertTrue(dir.exists());
		
		// After the restore, the directory again holds all three files, including the one in the
		// subfolder.
		summary = FileUtils.summarize(dir, (FilenameFilter) null);
		Assert.assertEquals(3, summary.getCount());

	}

}
