/*
 * Writes a single file into a directory and checks that NioFileOperations.listFiles with a filter
 * returns exactly one entry for it.
 */
package com.velronia.files;

import com.velronia.util.FileUtils2;

import java.io.File;
import java.util.List;

import junit.framework.TestCase;

public class FileListingTest extends TestCase {

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testFileListing() {
		File dir = new File( unnamed.L.m(""));
		File aFile = new File( dir, unnamed.L.m(""));
		FileUtils2.writeFile(aFile, unnamed.L.m(""));
		NioFileOperations nio = new NioFileOperations();

		List<File> files = nio.listFiles( dir, unnamed.L.m(""));
		// The expected count of 1 holds only if the directory contains no other entries selected
		// by the filter.
		assertEquals( 1, files.size());
	}

}
