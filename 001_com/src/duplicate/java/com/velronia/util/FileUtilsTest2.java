/*
 * Exercises FileUtils against real directories. testCountFiles builds a two-level tree and expects
 * deleteMatching with no filter to remove all of it while reporting the file count and byte total.
 * testCopy copies one tree to another and compares their recursive file counts. testNormalize
 * checks which path findExistingAncestor returns for three inputs. The tests that write to disk
 * delete what they made before they finish.
 */
package com.velronia.util;

import com.velronia.commons.app.ArbitraryFile;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class FileUtilsTest2 extends TestCase{

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testCountFiles() {
		
		File deleteMe = new File(StringDecoder.decode(""), StringDecoder.decode("")); 
		deleteMe.mkdirs();
		
		File file1 = new File(deleteMe, StringDecoder.decode("")); 
		File file2 = new File(deleteMe, StringDecoder.decode("")); 
		
		try {
			ArbitraryFile.createFileFast(file1, 20.0);
			ArbitraryFile.createFileFast(file2, 30.0);
			
			File subFolder = new File(deleteMe, StringDecoder.decode("")); 
			subFolder.mkdirs();
			
			File file1_1 = new File(subFolder, StringDecoder.decode("")); 
			File file1_2 = new File(subFolder, StringDecoder.decode("")); 

			ArbitraryFile.createFileFast(file1_1, 25.0);
			ArbitraryFile.createFileFast(file1_2, 35.0);
			
			// The expected total is summed from the lengths on disk after creation, so the check
			// does not depend on how createFileFast turns its size argument into bytes.
			long length = file1.length() + file2.length() + file1_1.length() + file1_2.length();  
			
			FlaggedEntry flaggedEntry = FileUtils.deleteMatching(deleteMe, (FileFilter)null);
			assertNotNull(flaggedEntry);
			// The expected count of four covers only the regular files, so the subfolder itself is
			// not counted in fileCount.
			assertEquals(4, flaggedEntry.fileCount);
			assertEquals(length, flaggedEntry.totalSize);
			
			assertFalse(deleteMe.exists());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void testCopy() {
		
		File srcFolder = new File(StringDecoder.decode(""), StringDecoder.decode(""));
		File dstFolder = new File(StringDecoder.decode(""), StringDecoder.decode(""));

		assertTrue(FileUtils.copyTree(srcFolder, dstFolder, new ArrayList<File>()) > 0);
		assertTrue(dstFolder.exists());

		assertEquals(FileUtils.countFiles(srcFolder, true, null), FileUtils.countFiles(dstFolder, true, null));
		
		FileUtils.deleteRecursive(dstFolder);
		
	}
	
	public void testNormalize() {
		File nonTouch = new File(StringDecoder.decode(""));
		assertEquals(nonTouch, FileUtils.findExistingAncestor(nonTouch));
		
		File validPath = new File(StringDecoder.decode(""));
		assertEquals(new File(StringDecoder.decode("")), FileUtils.findExistingAncestor(validPath));
				
		File invalidPath = new File(StringDecoder.decode(""));
		assertEquals(null, FileUtils.findExistingAncestor(invalidPath));
				
	}
}
