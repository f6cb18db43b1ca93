/*
 * JUnit tests for ZipArchive that cover extracting matching entries, listing the entries of
 * several archive kinds, a deflate/inflate round trip and zipping a single file. Every path and
 * name comes from Strings.decode. Before each test, setUp opens a ZipArchive, counts matching
 * entries and closes it again; tearDown drops that instance and deletes a file.
 */
package com.velronia.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

import com.velronia.core.exceptions.ErrorCodeException;

import unnamed.Strings;

public class ScanTest extends TestCase {

	/**
	 * Used only by setUp and tearDown; no test method reads it.
	 */
	private ZipArchive client = null;

	@SuppressWarnings("resource")
	public void testFilesMatch() throws ErrorCodeException {
		// The generator archive, the target directory and the entry name feed extractZipEntry.
		String generator = Strings.decode("");
		String target = Strings.decode("");
		String fileMatcher = Strings.decode("");
		int expectedMatches = 1;

		// Attempt to extract file from ZIP
		int extractionCount = ZipArchive.extractZipEntry(generator, target, fileMatcher);
		// Exactly one entry must be extracted.
		assertEquals(Strings.decode(""), expectedMatches, extractionCount);

		// Compare hashes of both files
		File extractedFile = new File(Strings.decode(""), fileMatcher);
		File signatureFile = new File(target, fileMatcher);
		// Equal hashes mean the extracted file has the same bytes as the copy under the target
		// directory.
		assertEquals(DigestUtils.hashFile(extractedFile), DigestUtils.hashFile(signatureFile));
	}

	public void testFileListing() {
		File testFile = new File(Strings.decode(""), Strings.decode(""));

		// If this directory does not exist, listFiles returns null, and the loop's exception ends
		// up in the catch below as a failure.
		File[] candidates = (new File(Strings.decode(""))).listFiles();
		// The expected count is the number of files in the directory whose names end with the
		// decoded suffix; the archive must list exactly that many entries.
		int expectedEntryCount = 0;
		try {
			for (File file : candidates) {
				if (file.getName().endsWith(Strings.decode("")))
					expectedEntryCount++;
			}

			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(testFile));
			int count = ZipArchive.listArchiveEntries(bis).size();

			assertEquals(expectedEntryCount, count);
			bis.close();

			// -----------------------------
			System.out.println(Strings.decode(""));
			// From here on, the listings are only printed and are not asserted.
			BufferedInputStream bufferedInputStream2 = new BufferedInputStream(new FileInputStream(new File(Strings.decode(""), Strings.decode(""))));
			List<LicenseInfo> list = ZipArchive.listArchiveEntries(bufferedInputStream2);
			for (LicenseInfo entry : list) {
				System.out.println(entry);
			}

			// ------------------------------
			System.out.println(Strings.decode(""));

			bufferedInputStream2 = new BufferedInputStream(new FileInputStream(new File(Strings.decode(""), Strings.decode(""))));
			list = ZipArchive.listArchiveEntries(bufferedInputStream2);
			for (LicenseInfo entry : list) {
				System.out.println(entry);
			}

			// ---------------------------------
			System.out.println(Strings.decode(""));
			bufferedInputStream2 = new BufferedInputStream(new FileInputStream(new File(Strings.decode(""), Strings.decode(""))));
			list = ZipArchive.listArchiveEntries(bufferedInputStream2);
			for (LicenseInfo entry : list) {
				System.out.println(entry);
			}

			// --------------------------------
			System.out.println(Strings.decode(""));
			bufferedInputStream2 = new BufferedInputStream(new FileInputStream(new File(Strings.decode(""), Strings.decode(""))));
			list = ZipArchive.listCompressedEntries(bufferedInputStream2);
			for (LicenseInfo entry : list) {
				System.out.println(entry);
			}

			// --------------------------------
			System.out.println(Strings.decode(""));
			// Unlike the calls above, the 7-Zip listing takes a File instead of a stream.
			list = ZipArchive.listSevenZipEntries(new File(Strings.decode(""), Strings.decode("")));
			for (LicenseInfo entry : list) {
				System.out.println(entry);
			}
		}
		catch (Throwable th) {
			// An assertion failure inside the try is caught here as well, so it is reported again
			// through fail with the same message.
			fail(th.getMessage());
		}
	}

	public void testCompressionRoundTrip() {
		File testFile = new File(Strings.decode(""), Strings.decode(""));
		try {
			byte[] original = FileUtils2.readFileBytes(testFile);
			byte[] compressed = ZipArchive.deflate(original);
			// The compressed form must be strictly smaller, so the test file has to be
			// compressible.
			assertTrue(original.length > compressed.length);
			// Inflating must give back exactly the original bytes.
			assertTrue(Arrays.equals(ZipArchive.inflate(compressed), original));
		}
		catch (Exception th) {
			fail(th.getMessage());
		}
	}

	public void testFileCopy() {
		File source = new File(Strings.decode(""), Strings.decode(""));
		File destination = TempFileManager.getInstance().createUniqueTempFile();

		try {
			ZipArchive.zipSingleFile(source, destination);
			// The new archive must contain an entry with the decoded name.
			assertTrue(ZipArchive.containsEntry(destination, Strings.decode("")));
		}
		catch (ErrorCodeException ex) {
			fail(ex.getMessage());
		}
		catch (IOException e) {
			fail(e.getMessage());
		}
	}

	@Override
	protected void tearDown() throws Exception {
		client = null;
		super.tearDown();
		// cleanup
		(new File(Strings.decode(""))).delete();
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();

		// Runs before each test: the archive is opened with absolute paths, the matching-entry
		// count is taken and thrown away, and the archive is closed.
		client = new ZipArchive(Strings.decode(""), true);
		client.setUseRelativePaths(false);
		client.countMatchingEntries(Strings.decode(""), Strings.decode(""));
		client.closeArchive();
	}
}
