/*
 * JUnit 3 tests for `FileUtils`. They copy a directory, compare recursive file counts and remove
 * the copy. They build a two-level tree whose removal with no filter must report its file count
 * and bytes. They check `findExistingAncestor` on a path that is its own answer, on one that
 * resolves to a given folder, and on one with no answer.
 */
package com.velronia.util;

import com.velronia.commons.app.ArbitraryFile;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import strings.StringDecoder;

public class FileUtilsTest2 extends TestCase {

	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testCopyCount() {
		File src = new File(StringDecoder.decode(""), StringDecoder.decode(""));
		File trg = new File(StringDecoder.decode(""), StringDecoder.decode(""));
		List<String> errors = new ArrayList<String>();
		
		// `copyDirectory` must return a positive number and collects problems in `errors`; the
		// copy is deleted at the end so that later runs start clean.
		assertTrue(FileUtils.copyDirectory(src, trg, errors) > 0);
		assertTrue(trg.exists());
		// Equal counts on both sides show that every file was copied.
		assertEquals(FileUtils.countFiles(src, true, null), FileUtils.countFiles(trg, true, null));
		FileUtils.deleteTree(trg);
	}
	
	public void testFolderStats() {
		File tempDir = new File(StringDecoder.decode(""), StringDecoder.decode(""));
		tempDir.mkdirs();
		
		File file1 = new File(tempDir, StringDecoder.decode(""));
		File file2 = new File(tempDir, StringDecoder.decode(""));
		try {
			ArbitraryFile.createFileFast(file1, 20.0);
			ArbitraryFile.createFileFast(file2, 30.0);
		
			File childDir = new File(tempDir, StringDecoder.decode(""));
			childDir.mkdirs();
		
			File file3 = new File(childDir, StringDecoder.decode(""));
			File file4 = new File(childDir, StringDecoder.decode(""));
			ArbitraryFile.createFileFast(file3, 25.0);
			ArbitraryFile.createFileFast(file4, 35.0);

			// Adding up the real lengths keeps the byte check independent of how `createFileFast`
			// reads its size argument.
			long bytesCreated = file1.length() + file2.length() + file3.length() + file4.length(); 
			// A null filter removes the whole tree: four files over two levels, reported in
			// `count` and `bytes`, plus the root folder itself.
			FlaggedEntry status = FileUtils.deleteTreeFiltered(tempDir, (FileFilter) null);
			assertNotNull(status);
			assertEquals(4, status.count);
			assertEquals(bytesCreated, status.bytes);
			assertFalse(tempDir.exists());

		} catch (IOException e) {
			// An `IOException` is only printed, so the test then passes without its checks.
			e.printStackTrace();
		}
	}
	
	public void testPathNames() {
		File another = new File(StringDecoder.decode(""));
		File one = another;
		assertEquals(another, FileUtils.findExistingAncestor(another));

		one = new File(StringDecoder.decode(""));
		assertEquals(new File(StringDecoder.decode("")), FileUtils.findExistingAncestor(one));
		
		one = new File(StringDecoder.decode(""));
		assertEquals(null, FileUtils.findExistingAncestor(one));		
	}
	
	protected void tearDown() throws Exception {
		super.tearDown();
	}

}
