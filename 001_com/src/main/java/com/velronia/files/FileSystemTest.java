/*
 * JUnit 3 test case for file operations. JUnit 3 runs only public void methods whose names start
 * with "test", so compareSearchSpeed runs only when it is called directly. That method times the
 * same listFiles call on DefaultFileOperations and NioFileOperations and prints both times and
 * both result sizes. testAclChanges checks that compareName returns a different value after
 * isExcluded has run, and prints the ACL at each step. testLastModifiedUnchanged checks that
 * isAccessible leaves the modification time unchanged. setUp and tearDown only delegate to the
 * superclass.
 */
package com.velronia.files;

import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclFileAttributeView;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class FileSystemTest extends TestCase {

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void compareSearchSpeed() {

		FileUtils2.copyContents(StringDecoder.decode(""), StringDecoder.decode(""));
		File tempFile = new File(StringDecoder.decode(""));
		tempFile = new File(StringDecoder.decode(""));
		if (!tempFile.exists()) {
			fail(tempFile + StringDecoder.decode(""));
		}
		FileOperations fl = new DefaultFileOperations();
		String s = StringDecoder.decode("");

		// Each implementation is timed as wall-clock milliseconds around a single listFiles call,
		// using the same directory and the same filter string s.
		long startTime = System.currentTimeMillis();
		List list = fl.listFiles(tempFile, s);
		long delayDefault = System.currentTimeMillis() - startTime;

		fl = new NioFileOperations();
		startTime = System.currentTimeMillis();
		List nioList = fl.listFiles(tempFile, s);
		long delayNio = System.currentTimeMillis() - startTime;

		System.out.println(new StringBuilder(StringDecoder.decode("")).append(delayDefault).append(StringDecoder.decode("")).append(delayNio)
				.append(StringDecoder.decode("")).append(list.size()).append(StringDecoder.decode("")).append(nioList.size()).toString());

	}

	public void testAclChanges() {
		FileOperations fTool = FileInfoTool.createOperations();
		File file = new File(StringDecoder.decode(""), StringDecoder.decode(""));
		// Deleting first makes the test start from a freshly written file; the result of delete is
		// ignored when no file exists.
		file.delete();

		FileUtils2.writeText(file, StringDecoder.decode(""));
		assertEquals(2, fTool.compareName(file, StringDecoder.decode("")));
		System.out.println(StringDecoder.decode(""));
		printAcl(file);
		assertTrue(fTool.isExcluded(file, StringDecoder.decode("")));
		System.out.println(StringDecoder.decode(""));
		printAcl(file);
		// Returns 1 here but 2 before isExcluded, so the test requires that isExcluded changes
		// what compareName reports.
		assertEquals(1, fTool.compareName(file, StringDecoder.decode("")));
		file.delete();
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testLastModifiedUnchanged() {
		FileOperations fTool = FileInfoTool.createOperations();
		File src = new File(StringDecoder.decode(""), StringDecoder.decode(""));
		// The timestamp is taken before isAccessible runs, so the later assertion catches any
		// change that the call makes.
		long lastModified = src.lastModified();
		
		assertTrue(fTool.isAccessible(src));
		assertEquals(src.lastModified(), lastModified);
	}

	/**
	 * Prints the owner, then each ACL entry, then a blank line. An IOException goes to stderr and
	 * does not fail the test.
	 */
	private void printAcl(File f) {
		AclFileAttributeView view = Files.getFileAttributeView(f.toPath(), AclFileAttributeView.class);

		try {
			System.out.println(view.getOwner());
			for (Iterator itr = view.getAcl().iterator(); itr.hasNext();) {
				AclEntry entry = (AclEntry) itr.next();
				System.out.println(entry);
			}
			System.out.println();
		} catch (IOException e) {
			System.err.println(e.getMessage());
		}
	}
}
