/*
 * Tests file, archive and template helpers against fixture files. setUp builds a ZIP archive from
 * a directory match with ZipArchiver and reads the actual and expected text, and tearDown deletes
 * a file afterward. The tests extract a named entry and compare hashes, zip a single file, and
 * count and list the entries of several archives. They also round-trip deflate and inflate, and
 * check FileTemplateUpdater replacements against expected text and expected output files.
 */
package com.velronia.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import com.velronia.errors.AppException;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class FileUtilsTest extends TestCase {
	
	/**
	 * Set in setUp and cleared in tearDown, so each test gets a fresh archiver run.
	 */
	private ZipArchiver archiver = null;
	private static final String unusedName = "";
	private static final String unusedPath = "";
	String actual;
	String expected;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		archiver = new ZipArchiver(StringDecoder.decode(""), true);
		archiver.setUseRelativePaths(false);
		archiver.addDirectoryMatching(StringDecoder.decode(""), StringDecoder.decode(""));
		// finish is called after all additions, and the tests never touch the archiver again
		// before tearDown clears it.
		archiver.finish();
		// These two fields are read again before every test. testTransform and
		// testCopyAndProperties compare against them.
		actual = FileUtils2.readText(unusedName);
		expected = FileUtils2.readText(unusedPath);
	}
	
	public void testResolvePath() throws AppException {
		String zipFileFullName = StringDecoder.decode("");
		String targetDir = StringDecoder.decode("");
		String nameTosearch = StringDecoder.decode("");
		// extractNamed must return 1 for this archive. The extracted file must then hash to the
		// same value as the reference copy of the same name.
		int ret = ZipArchiver.extractNamed(zipFileFullName, targetDir, nameTosearch);
		assertEquals(StringDecoder.decode(""), 1, ret);
		File dbFile = new File(StringDecoder.decode(""), nameTosearch);
		File actual = new File(targetDir, nameTosearch);
		assertEquals(HashUtil.hashFile(dbFile), HashUtil.hashFile(actual));
	}
	
	@Override
	protected void tearDown() throws Exception {
		archiver = null;
		super.tearDown();
		// This deletion runs after super.tearDown on every test, whether it passed or failed.
		new File(StringDecoder.decode("")).delete();
	}

	public void testCopyFile() {
		
		File dbFile = new File(StringDecoder.decode(""), StringDecoder.decode(""));
		
		// The zip target comes from TempFileManager rather than a fixed path.
		File xzip = TempFileManager.getInstance().newTempFile();

		try {
			ZipArchiver.zipFile(dbFile, xzip);
			assertTrue(ZipArchiver.containsJarEntry(xzip, StringDecoder.decode("")));
		} catch (AppException e) {
			fail(e.getMessage());
		} catch (IOException e) {
			fail(e.getMessage());
		}
	}

	public void testCountAndIterate() {
		
		File xFindZip = new File(StringDecoder.decode(""), StringDecoder.decode(""));		
		FileInputStream fis = null;
		File dataDir = new File(StringDecoder.decode(""));
		try {
			File[] list = dataDir.listFiles();
			int dataFilesCount = 0;
			// The expected count is the number of data-directory files whose names end in the
			// chosen suffix, and listArchive must report that many entries. Example: three
			// matching files out of five gives 3.
			for (  File x : list ) {
				if ( x.getName().endsWith(StringDecoder.decode("")) ) {
					dataFilesCount++;
				}
			}

			fis = new FileInputStream(xFindZip);
			BufferedInputStream bis = new BufferedInputStream(fis);
			List<LicenseInfo> myList = ZipArchiver.listArchive(bis);
			assertEquals(dataFilesCount, myList.size());
			bis.close();
			
		} catch (Throwable e) {
			fail(e.getMessage());
		}

		try {
			System.out.println(StringDecoder.decode(""));
			// listArchive and listCompressedArchive take a buffered stream, while
			// listSevenZipArchive takes a File. Their entries are only printed, and only an
			// exception fails this block.
			List<LicenseInfo> myList = ZipArchiver.listArchive(new BufferedInputStream(new FileInputStream(new File(StringDecoder.decode(""), StringDecoder.decode("")))));
			for (LicenseInfo rn : myList) {
				System.out.println(rn);
			}
			System.out.println(StringDecoder.decode(""));
			myList = ZipArchiver.listArchive(new BufferedInputStream(new FileInputStream(new File(StringDecoder.decode(""), StringDecoder.decode("")))));
			for (LicenseInfo rn : myList) {
				System.out.println(rn);
			}
			System.out.println(StringDecoder.decode(""));
			myList = ZipArchiver.listArchive(new BufferedInputStream(new FileInputStream(new File(StringDecoder.decode(""), StringDecoder.decode("")))));
			for (LicenseInfo rn : myList) {
				System.out.println(rn);
			}
			System.out.println(StringDecoder.decode(""));
			myList = ZipArchiver.listCompressedArchive(new BufferedInputStream(new FileInputStream(new File(StringDecoder.decode(""), StringDecoder.decode("")))));
			for (LicenseInfo rn : myList) {
				System.out.println(rn);
			}
			System.out.println(StringDecoder.decode(""));
			myList = ZipArchiver.listSevenZipArchive(new File(StringDecoder.decode(""), StringDecoder.decode("")));
			for (LicenseInfo rn : myList) {
				System.out.println(rn);
			}
		} catch (Throwable e) {
			fail(e.getMessage());
		}
	}
	
	public void testRoundTrip() {
		File dbFile = new File(StringDecoder.decode(""), StringDecoder.decode(""));
		
		try {
			
			byte[] input  = FileUtils2.readFileBytes(dbFile);
			byte[] compressed = ZipArchiver.deflate(input);
			// The fixture must shrink under deflate, so an input that does not compress would fail
			// here even if the round trip works.
			assertTrue(input.length > compressed.length);
			byte[] uncompressed = ZipArchiver.inflate(compressed);
			// The inflated bytes must match the original exactly, compared element by element.
			assertTrue(Arrays.equals(uncompressed, input));
			
		} catch (Exception e) {
			fail(e.getMessage());
		}
	}

	public void testCopyAndProperties() {
		FileTemplateUpdater hfu = new FileTemplateUpdater();
		
		File f = new File(StringDecoder.decode(""), StringDecoder.decode(""));		
		
		try {
			FileUtils2.copy(new File(unusedName), f);
		} catch ( IOException e) {
			fail ( StringDecoder.decode(""));
		}
		
		try {
			// replaceInFile rewrites f in place, and the result must equal the expected text read
			// in setUp. f is deleted only when that assertion passes.
			hfu.replaceInFile(f, StringDecoder.decode(""), StringDecoder.decode(""));
			
			String str = FileUtils2.readFile(f);
			assertEquals( expected, str );
						
			f.delete();
		} catch ( FileNotFoundException e) {
			fail ( e.getMessage());
		} catch ( IOException e) {
			fail ( e.getMessage());
		}
		
		// Test the processing of file attributes
		
		// 1. Replace the content in the file
		
		f = new File(StringDecoder.decode(""), StringDecoder.decode(""));
		
		// The properties are loaded once in the next block and reused by every row of the table
		// below.
		Properties appenv = new Properties();
		
		try {
			String str = FileUtils2.readFile(f);			
			appenv.load( new FileInputStream( new File(StringDecoder.decode(""), StringDecoder.decode("")) ));
			// The assertion requires replaceHtmlAttributes to leave this file's content as it was
			// before the call.
			hfu.replaceHtmlAttributes(f, appenv);
			String newContent = FileUtils2.readFile(f);
			assertEquals( str, newContent);
			
		} catch ( FileNotFoundException e) {
			fail ( e.getMessage());
		} catch ( IOException e) {
			fail ( e.getMessage());
		}
		
		// 2. Replace the attribute name: value pair in a file		

		String[][] testItems = new String[][] {
				// input, expected output, work file (will be overwritten)					
				{ StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("") },
				{ StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("") },
				{ StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("") },
				{ "", StringDecoder.decode(""), StringDecoder.decode("") }					
		};
					
		// Each row names an input, an expected file and a work file. The work file is deleted,
		// filled from the input, rewritten in place and compared with the expected file.
		for ( int i=0; i<testItems.length; i++) {
			String[] items = testItems[i];
			File in = new File(StringDecoder.decode(""), items[0]);				
			File exp = new File(StringDecoder.decode(""), items[1]);
			f = new File(StringDecoder.decode(""),items[2]);
							
			f.delete();

			try {
				FileUtils2.copy(in, f);
				hfu.replaceHtmlAttributes(f, appenv);
				
				String exactnext = FileUtils2.readFile(f);
				String exactex = FileUtils2.readFile(exp);
								
				assertEquals( exactex, exactnext );			
			} catch ( IOException e) {
				fail ( e.getMessage());
			}
		}
		
		
		
	}
	
	public void testTransform() {
		FileTemplateUpdater transformer = new FileTemplateUpdater();
		
		// Replace tokens
		String str2 = transformer.replaceTokens( actual, StringDecoder.decode(""), StringDecoder.decode("") );
		// replaceTokens returns the transformed string instead of writing a file, and that string
		// must equal the expected text read in setUp.
		assertEquals( expected, str2 );
	}
}
