/*
 * Builds an anonymous ArchiveManager whose root directory and file name filter are fixed here. It
 * writes one file into that root, then checks that makeRoom returns true and that the written file
 * still exists afterwards.
 */
package com.velronia.util;

import java.io.File;
import java.io.FilenameFilter;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class FileFilterTest extends TestCase {


	public void testFileFilter() {

		ArchiveManager mkr = new ArchiveManager () {

			@Override
			protected File getRootDir() {
				return new File (StringDecoder.decode(""));
			}

			@Override
			protected FilenameFilter getFileFilter() {

				// Accepts a name only when it ends with one of two suffixes and rejects every
				// other name.
				FilenameFilter filter = new FilenameFilter() {

					@Override
					public boolean accept(File dir, String name) {
						if (name.endsWith(StringDecoder.decode(""))) {
							return true;
						} else if (name.endsWith(StringDecoder.decode(""))) {
							return true;
						}
						return false;
					}
				};

				return filter;

			}

		};

		File f = new File(mkr.getRootDir(), StringDecoder.decode(""));
		FileUtils2.writeFile(f, StringDecoder.decode(""));
		
		assertTrue (mkr.makeRoom(StringDecoder.decode(""), true));
		// Requires that the file written before makeRoom is still present after it runs.
		assertTrue (f.exists());
		
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

}
