/*
 * JUnit 3 tests against FileOperations implementations. One writes a file and checks countMatches
 * and hasExtension through the implementation picked by FileInspector.selectImplementation,
 * printing the file's ACL between steps. Another times listFiles on FileOpsImpl and
 * DefaultFileAccess over the same directory and prints both durations and result counts. The last
 * checks isFile on a file and that its modification time is unchanged.
 */
package com.velronia.fileops;

import com.velronia.util.FileUtils2;
import strings.StringDecoder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclFileAttributeView;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

public class FileOpsTest extends TestCase {

	public void testPermissionOps() {

		FileOperations obj = FileInspector.selectImplementation();
		File f = new File(StringDecoder.decode(""), StringDecoder.decode(""));
		// Deleting first means writeText always starts from no file, whatever an earlier run left
		// behind.
		f.delete();

		FileUtils2.writeText(f, StringDecoder.decode(""));
		assertEquals(2, obj.countMatches(f, StringDecoder.decode("")));
		System.out.println(StringDecoder.decode(""));
		printAcl(f);

		assertTrue(obj.hasExtension(f, StringDecoder.decode("")));

		System.out.println(StringDecoder.decode(""));
		printAcl(f);

		assertEquals(1, obj.countMatches(f, StringDecoder.decode("")));

		f.delete();
	}

	private void printAcl(File f) {
		// Files.getFileAttributeView returns null when the file store does not support ACL views;
		// only IOException from reading the owner or entries is caught.
		AclFileAttributeView view = Files.getFileAttributeView(f.toPath(), AclFileAttributeView.class);
		try {

			System.out.println(view.getOwner());
			Iterator<AclEntry> it = view.getAcl().iterator();
			while (it.hasNext()) {
				AclEntry entry = (AclEntry) it.next();
				System.out.println(entry);
			}
			System.out.println();
		} catch (IOException e) {
			System.err.println(e.getMessage());
		}

	}

	public void testListPerformance() {

		FileUtils2.writeFile(StringDecoder.decode(""), StringDecoder.decode(""));
		File home = new File(StringDecoder.decode(""));
		File dir = new File(StringDecoder.decode(""));
		if (!dir.exists()) {
			// The test fails early when the directory is missing, because both listings depend on
			// it.
			fail(dir + StringDecoder.decode(""));
		}
		FileOperations obj = new FileOpsImpl();

		String pattern = StringDecoder.decode("");
		long t1, t2, t3, t4;

		t1 = System.currentTimeMillis();
		List list1 = obj.listFiles(dir, pattern);
		t2 = System.currentTimeMillis();
		FileOperations obj2 = new DefaultFileAccess();
		// t3 is read after DefaultFileAccess is constructed, so its setup time is kept out of the
		// second measurement.
		t3 = System.currentTimeMillis();
		List list2 = obj2.listFiles(dir, pattern);
		t4 = System.currentTimeMillis();

		System.out.println(StringDecoder.decode("") + (t2 - t1) + StringDecoder.decode("") + (t4 - t3) + StringDecoder.decode("") + list1.size() + StringDecoder.decode("") + list2.size());

	}

	public void testLastModified() {

		FileOperations obj = FileInspector.selectImplementation();

		File test = new File(StringDecoder.decode(""), StringDecoder.decode(""));
		// The timestamp is read before isFile runs, so the assertion can show that probing the
		// file leaves its modification time unchanged.
		long lastModified = test.lastModified();

		assertTrue(obj.isFile(test));
		assertEquals(test.lastModified(), lastModified);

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
