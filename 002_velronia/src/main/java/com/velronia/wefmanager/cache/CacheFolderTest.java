/*
 * Exercises CacheFolder against a real scratch directory tree that is deleted at the end of each
 * test. The purge test sets a server setting, builds files with chosen ages and checks the counts
 * and existence results, and the rotation test checks how many files rotateLogs leaves at the top
 * level.
 */
package com.velronia.wefmanager.cache;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.util.FileUtils;
import com.velronia.util.FileUtils2;
import com.velronia.sradef.config.ServerSettings;

import java.io.File;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import unnamed.StringDecoder;

public class CacheFolderTest {

	@Test
	public void testPurgeOldFiles() {
		final File rootTestDir;
		final CacheFolder cf;
		final int days = 5;

    	try {
			// A failure to store this setting ends the test at once, before any files are created.
			ServerSettings.getInstance(
            ).setValue("", 
                "", (short) 2
            );
		} catch (CheckedWrapperException e) {
			Assert.fail(e.getMessage());
		}

    	rootTestDir = new File(StringDecoder.decode(""), StringDecoder.decode(""));
    	rootTestDir.mkdirs();

		cf = new CacheFolder();
		
		cf.setDirectory(rootTestDir.getAbsolutePath() + StringDecoder.decode(""));
		cf.setAlias(StringDecoder.decode(""));
		cf.setDescription(StringDecoder.decode(""));
		cf.setName(StringDecoder.decode(""));
		// Expects -1 while the directory is the root path with an extra decoded suffix appended.
		Assert.assertEquals(-1, cf.purgeOldFiles());

		cf.setDirectory(rootTestDir.getAbsolutePath());
		// With the real directory but no retention period set yet, the test expects -2.
		Assert.assertEquals(-2, cf.purgeOldFiles());

		cf.setRetentionDays(days);

		{
    		final File rf1, rf2;
    		final File tf1, tf2;
    		File d1, d2;

    		d1 = new File(rootTestDir, StringDecoder.decode(""));
    		d2 = new File(rootTestDir, StringDecoder.decode(""));
    		rf1 = d1;
    		rf2 = d2;

    		FileUtils2.writeString(rf1, StringDecoder.decode(""));
    		FileUtils2.writeString(rf2, StringDecoder.decode(""));

    		d1 = new File(rootTestDir, StringDecoder.decode(""));
    		d1.mkdirs();

    		tf1 = new File(d1, StringDecoder.decode(""));
    		tf2 = new File(d1, StringDecoder.decode(""));
    		d2 = new File(d1, StringDecoder.decode(""));

    		FileUtils2.writeString(tf1, StringDecoder.decode(""));
    		FileUtils2.writeString(tf2, StringDecoder.decode(""));
    		FileUtils2.writeString(d2, StringDecoder.decode(""));

    		Assert.assertTrue(rf2.exists());
    		// 86400000 ms is one day, so rf2 and tf2 are made 7 days old, two days past the 5-day
    		// limit.
    		rf2.setLastModified(
    				System.currentTimeMillis() - 86400000L*(days + 2)
    		);
    		tf2.setLastModified(
    				System.currentTimeMillis() - 86400000L*(days + 2)
    		);
    		// d2 is 5 days minus one hour old, just inside the limit, so it must survive the
    		// purge.
    		d2.setLastModified(
    				System.currentTimeMillis() - (86400000L*days - 60*60*1000)
    		);

    		// Expects the byte total of the two expired files: rf2 at the top level and tf2 in the
    		// subdirectory. This shows that purging reaches into subdirectories.
    		Assert.assertEquals(rf2.length() + tf2.length(), cf.purgeOldFiles());
    		Assert.assertFalse(rf2.exists());
    		Assert.assertTrue(rf1.exists());
		}

		FileUtils.deleteTree(rootTestDir);
	}

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testRotateLogs() {
		final File rootTestDir;
		final CacheFolder cf;

    	rootTestDir = new File(StringDecoder.decode(""), StringDecoder.decode(""));
    	rootTestDir.mkdirs();

		cf = new CacheFolder();
		cf.setDirectory(rootTestDir.getAbsolutePath());
		cf.setAlias(StringDecoder.decode(""));
		cf.setDescription(StringDecoder.decode(""));
		cf.setName(StringDecoder.decode(""));

		cf.rotateLogs();
		// Expects exactly two top-level files after one rotation of an empty directory.
		Assert.assertEquals(2, FileUtils.summarizeTopLevel(rootTestDir, null).getFiles());

		FileUtils.deleteTree(rootTestDir);
	}
}
