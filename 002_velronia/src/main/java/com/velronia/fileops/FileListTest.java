/*
 * JUnit 3 test that writes one file into a directory and checks that DefaultFileAccess.listFiles
 * with a pattern returns exactly one entry.
 */
package com.velronia.fileops;

import com.velronia.util.FileUtils2;
import strings.StringDecoder;

import java.io.File;
import java.util.List;

import junit.framework.TestCase;

public class FileListTest extends TestCase {

	public void testListCount(){
		File dir = new File(StringDecoder.decode(""));
		FileUtils2.writeText(new File(dir, StringDecoder.decode("")), StringDecoder.decode(""));		
		List obj = new DefaultFileAccess( ).listFiles(dir, StringDecoder.decode(""));
		// The expected count of one holds only if the directory contains no other entry that
		// matches the pattern.
		assertEquals(1, obj.size( ));
	}
	
	/**
     * @see TestCase#setUp()
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * @see TestCase#tearDown()
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }
}
