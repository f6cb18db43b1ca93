package com.velronia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.wefmanager.upload.Cancellable;

public class FileUtils2RulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void sanitizedNamesHaveNoForbiddenCharactersAndReadBack() {
		String name = "a|b:c*d%e/f.txt";
		String clean = FileUtils2.sanitize(name, true);
		assertFalse(FileUtils2.containsAnyOf(clean, "|:*/".toCharArray()));
		assertEquals(name, FileUtils2.sanitize(clean, false));
	}

	@Test
	public void sizesAndNumbersFallBackToTheirDefaults() {
		assertEquals(10240L, FileUtils2.parseSize("10k"));
		assertEquals(3L * 1024 * 1024, FileUtils2.parseSize("3 MB"));
		assertEquals(-1L, FileUtils2.parseSize("lots"));
		assertEquals(42, FileUtils2.parseInt(" 42 ", 0));
		assertEquals(5, FileUtils2.parseInt("4x", 5));
		assertTrue(FileUtils2.parseFlag("", true));
		assertFalse(FileUtils2.parseFlag("no", true));
		assertEquals("1.5 KB", FileUtils2.formatSize(1536));
	}

	/** the file browser's rows and a page's length put the value alone before its unit */
	@Test
	public void sizeValuesCarryNoUnit() {
		assertEquals("1.5KB", FileUtils2.formatSizeValue(1536) + FileUtils2.sizeUnit(1536));
		Page page = new Page();
		page.setContentLength("1536");
		assertEquals("1.5KB", page.describeLength());
	}

	@Test
	public void promptsReadPipedAnswersInTurn() {
		InputStream in = System.in;
		System.setIn(new ByteArrayInputStream("one\ntwo\n".getBytes()));
		try {
			assertEquals("one", FileUtils2.prompt("", "none"));
			assertEquals("two", FileUtils2.prompt("", "none"));
		} finally {
			System.setIn(in);
		}
	}

	@Test
	public void templatesReplaceMarkedKeysOnly() {
		Hashtable<String, String> values = new Hashtable<String, String>();
		values.put("name", "Ann");
		assertEquals("Hi Ann, name", FileUtils2.fillTemplate("Hi %name%, name", values, "%"));
	}

	@Test
	public void pathsAreNormalisedAndUnsafeOnesRefused() {
		assertEquals("/a/c", FileUtils2.normalizePath("/a/b/../c/."));
		assertEquals("a/d/", FileUtils2.normalizePath("a\\b\\..\\d\\"));
		assertTrue(FileUtils2.isUnsafePath("../etc/passwd"));
		assertTrue(FileUtils2.isUnsafePath("a/../../b"));
		assertFalse(FileUtils2.isUnsafePath("a/b.txt"));
		assertArrayEquals(new String[] { "a", "b" }, FileUtils2.splitPath("/a//b/"));
		File dir = tmp.getRoot();
		assertEquals(2, FileUtils2.depthBetween(new File(dir, "x/y"), dir));
		assertEquals(-1, FileUtils2.depthBetween(dir, new File(dir, "x")));
	}

	@Test
	public void commandLinesKeepQuotedArgumentsTogether() {
		assertArrayEquals(new String[] { "scan", "my file.txt", "-v" }, FileUtils2.splitArguments("scan \"my file.txt\"  -v"));
	}

	@Test
	public void rangesAreCopiedUntilCancelled() throws Exception {
		File f = tmp.newFile("data.bin");
		FileUtils2.writeFile(f, "0123456789");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(4L, FileUtils2.copyRange(f, out, 3, 7, null));
		assertEquals("3456", out.toString("UTF-8"));
		Cancellable cancelled = new Cancellable() {
			public boolean isCancelled() {
				return true;
			}

			public boolean shouldProcess(File name, long size, long lastModified, int level, boolean isDir) {
				return true;
			}
		};
		assertEquals(0L, FileUtils2.copyRange(f, new ByteArrayOutputStream(), 0, 10, cancelled));
	}

	@Test
	public void timeStampsExpireAfterTheirSeconds() throws ErrorCodeException {
		String now = FileUtils2.timestampNow();
		assertTrue(FileUtils2.isValidTimestamp(now));
		assertFalse(FileUtils2.isExpired(now, 60));
		assertTrue(FileUtils2.isExpired("20000101000000", 60));
		try {
			FileUtils2.parseTimestamp("yesterday");
			fail("not a time stamp");
		} catch (ErrorCodeException expected) {
			// as wanted
		}
	}
}
