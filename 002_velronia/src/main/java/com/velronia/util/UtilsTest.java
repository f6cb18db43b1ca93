/*
 * Runs JUnit 3 tests against the static helpers in FileUtils2 and a few related classes
 * (DigestUtils, Base64Files, FileUtils), covering file and directory copying, path and string
 * cleanup, encoding round trips, parsing with defaults, date arithmetic and random generation.
 * JUnit runs each public method whose name starts with test on its own, with setUp before it and
 * tearDown after it. The private helpers testTransferRoundTrip and testCopyWithFlag take a
 * FileOperations argument, so the same copy checks can run against FileOpsImpl or whatever
 * FileInspector.selectImplementation returns. Many tests write real files and directories and
 * delete them at the end. Several tests only print values and assert nothing.
 */
package com.velronia.util;

import com.velronia.commons.app.ArbitraryFile;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.common.util.platform.Environment;
import com.velronia.fileops.FileInspector;
import com.velronia.fileops.FileOperations;
import com.velronia.fileops.FileOpsImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import junit.framework.TestCase;

import unnamed.StringDecoder;

/**
 * Test class for Utility functions.
 */
public class UtilsTest extends TestCase {

	/**
	 * Checks that sanitize with true removes all nine characters that Windows forbids in file
	 * names. The reverse call in this test must give back the original name, so sanitize has to
	 * encode these characters in a way it can undo rather than drop them.
	 */
	public void testSanitizedNameHasNoSpecialChars(){
		final String name = StringDecoder.decode("");
		// The second argument picks the direction: true here cleans the name, and false below
		// turns a cleaned name back into the original.
		final String cleaned = FileUtils2.sanitize(name, true);
		assertEquals(-1, cleaned.indexOf('\\'));
		assertEquals(-1, cleaned.indexOf('/'));
		assertEquals(-1, cleaned.indexOf(':'));
		assertEquals(-1, cleaned.indexOf('*'));
		assertEquals(-1, cleaned.indexOf('?'));
		assertEquals(-1, cleaned.indexOf('"'));
		assertEquals(-1, cleaned.indexOf('<'));
		assertEquals(-1, cleaned.indexOf('>'));
		assertEquals(-1, cleaned.indexOf('|'));

		// Reversing the sanitized name gives back the original one
		final String recleaned = FileUtils2.sanitize(cleaned, false);
		assertEquals(recleaned, name);							
	}
	
	
	/**
	 * A private helper, so JUnit never runs it directly; only testFactoryCopies calls it, with
	 * sizes 2 and 20. It copies one generated file three ways: with FileUtils2.copyFile, with the
	 * given FileOperations, and as tails of several lengths. It checks each result by length and,
	 * for the first copy, by content hash.
	 */
	private void testTransferRoundTrip(FileOperations fileOps, int size){
		final File srcFile = new File(StringDecoder.decode(""));
		final File destFile = new File(StringDecoder.decode(""));
		// Clears files left behind by an earlier run. File.delete returns false when the file is
		// missing, and that result is ignored.
		srcFile.delete();
		destFile.delete();
		
		try {
			ArbitraryFile.createFileFast(srcFile, size );

			FileUtils2.copyFile(srcFile, destFile);
			assertEquals(srcFile.length(), destFile.length());
			// Equal lengths alone would not catch corrupted bytes, so the SHA-style file digests
			// of source and copy are compared as well.
			assertEquals(DigestUtils.hashFile(srcFile), DigestUtils.hashFile(destFile));
		} catch (Exception e) {
			fail(e.getMessage());
		}
		
		// The destination is removed before each copy, so every length check sees only what that
		// copy wrote.
		destFile.delete();
		
		// This call sits outside any try block, so FileOperations.copyFile must declare no checked
		// exception. Any runtime failure ends the test directly.
		fileOps.copyFile(srcFile, destFile);
		assertEquals(srcFile.length(), destFile.length());
		destFile.delete();
		
		// Copy the tail of the files:
		try {
			final File smallFile = new File(StringDecoder.decode(""));
			FileUtils2.writeText( smallFile , StringDecoder.decode(""));
			// The assertions show that the third argument is the length the destination ends up
			// with. For a file of length L, passing L-5 must leave a destination of L-5 bytes.
			FileUtils2.copyTail(smallFile, destFile, smallFile.length()-5);
			assertEquals(smallFile.length()-5, destFile.length());
			smallFile.delete();
			
			// Each guard runs a tail copy only when the source is longer than the amount
			// subtracted, so the length passed stays positive. A 20-byte source, for example, runs
			// only the 5-byte case above and skips 50, 5000 and beyond.
			if (srcFile.length()>50){
				FileUtils2.copyTail(srcFile, destFile, srcFile.length()-50);
				assertEquals(srcFile.length()-50, destFile.length());	
			}
			
			if (srcFile.length()>5000){
				FileUtils2.copyTail(srcFile, destFile, srcFile.length()-5000);
				assertEquals(srcFile.length()-5000, destFile.length());	
			}

			if (srcFile.length()>500500){
				FileUtils2.copyTail(srcFile, destFile, srcFile.length()-500500);
				assertEquals(srcFile.length()-500500, destFile.length());	
			}
			
			if (srcFile.length()>50000500){
				FileUtils2.copyTail(srcFile, destFile, srcFile.length()-50000500);
				assertEquals(srcFile.length()-50000500, destFile.length());	
			}
			
			
		} catch (IOException e1) {
			// An IOException from the tail copies is printed rather than failing the test. The
			// deletes below still run after it.
			e1.printStackTrace();
		} 
		destFile.delete();		
		srcFile.delete();
	}
	
	/**
	 * Lists a directory without recursion (the false flag) and expects exactly 13 entries. The
	 * checks at fixed indices 4, 6 and 12 depend on listFiles returning entries in the same order
	 * on every run.
	 */
	public void testListContents(){
		String path = StringDecoder.decode("");
		final List files = FileUtils2.listFiles(path, false);
		assertEquals(13, files.size());
		assertEquals(StringDecoder.decode(""), 
				(String) files.get(4));
		assertEquals(StringDecoder.decode(""), 
				(String) files.get(6));
		assertEquals(StringDecoder.decode(""), 
				(String) files.get(12));
	}
	
	
	/**
	 * Draws ten tokens and checks that the validator accepts each one. A failure on any draw ends
	 * the loop at once.
	 */
	public void testRandomStrings(){
		final int max = 10;
		int i=0;
		while (i<max) {
			String value = FileUtils2.randomToken();
			i++;
			assertTrue(FileUtils2.isValidToken(value));
		}
	}
			

	/**
	 * Calendar months are zero-based, so set(2020, 1, 15, 13, 0, 0) means 15 February 2020 at
	 * 13:00. addMonths must move that to 15 March 2020, and the second step moves 15 March to 15
	 * April.
	 */
	public void testDateAddMonths(){
		final Calendar calendar = Calendar.getInstance();
		calendar.set(2020, 1, 15, 13, 0, 0);			
		long date = calendar.getTimeInMillis();
				
		
		calendar.set(2020, 2, 15, 13, 0, 0);			
		long expect = calendar.getTimeInMillis();
		assertEquals(expect, FileUtils2.addMonths(date));
		
		
		date = expect;
		calendar.set(2020, 3, 15, 13, 0, 0);			
		expect = calendar.getTimeInMillis();
		assertEquals(expect, FileUtils2.addMonths(date));

		
		// Month index 12 is past December, so the lenient default Calendar rolls it over to 15
		// January 2021. addMonths must then give 15 February 2021, which shows it crosses a year
		// boundary.
		calendar.set(2020, 12, 15, 13, 0, 0);			
		date = calendar.getTimeInMillis();
		calendar.set(2021, 1, 15, 13, 0, 0);			
		expect = calendar.getTimeInMillis();
		assertEquals(expect, FileUtils2.addMonths(date));
		
	}
	
	
	/**
	 * Prints formatMillis for hour counts 0, 1, -1, 5, -5, 12 and -12 and asserts nothing. i=+1
	 * assigns positive one; it is not an increment.
	 */
	public void testPrintLongValues(){
		int i=0;
		long value = FileUtils2.hoursToMillis(i);
		System.out.println( StringDecoder.decode("")+FileUtils2.formatMillis(value));
		i=+1;
		value = FileUtils2.hoursToMillis(i);
		System.out.println( StringDecoder.decode("")+FileUtils2.formatMillis(value));
		i=-1;
		value = FileUtils2.hoursToMillis(i);
		System.out.println( StringDecoder.decode("")+FileUtils2.formatMillis(value));
		i=5;
		value = FileUtils2.hoursToMillis(i);
		System.out.println( StringDecoder.decode("")+FileUtils2.formatMillis(value));
		i=-5;
		value = FileUtils2.hoursToMillis(i);
		System.out.println( StringDecoder.decode("")+FileUtils2.formatMillis(value));
		i=12;
		value = FileUtils2.hoursToMillis(i);
		System.out.println( StringDecoder.decode("")+FileUtils2.formatMillis(value));
		i=-12;
		value = FileUtils2.hoursToMillis(i);
		System.out.println( StringDecoder.decode("")+FileUtils2.formatMillis(value));
	}
	

	/**
	 * Decodes Base64 text into bytes, builds a String from those bytes with a named charset, and
	 * checks that decodeText turns it into the expected value.
	 */
	public void testDecodedText(){
		final char text[]=StringDecoder.decode("").toCharArray();
		final byte[] array=Base64Files.decode(text);
		
		try {
			final String value = FileUtils2.decodeText(new String(array, ""), false);
			assertEquals(StringDecoder.decode(""), value);
		} catch (UnsupportedEncodingException e) {
			fail(e.getMessage());
		}
		
	}
	
	/**
	 * Builds a chain of five nested directories with a file in the deepest one. findAncestor
	 * counts from the file's own directory: level 0 is dir1, the directory that holds the file,
	 * and level 1 is dir2.
	 */
	public void testParentDirectories(){
		final File dir5 = new File(StringDecoder.decode(""));
		final File dir4 = new File(dir5, StringDecoder.decode(""));
		final File dir3 = new File(dir4, StringDecoder.decode(""));
		final File dir2 = new File(dir3, StringDecoder.decode(""));
		final File dir1 = new File(dir2, StringDecoder.decode(""));
		// mkdirs creates every missing directory in the chain at once. The exists check skips it
		// on reruns where a previous run left the tree in place.
		if (!dir1.exists())
			dir1.mkdirs();
		
		final File file = new File(dir1, StringDecoder.decode(""));
		FileUtils2.writeText(file, StringDecoder.decode(""));
		
		File fileAncestorLevel_0 = FileUtils2.findAncestor(file, 0);
		assertNotNull(fileAncestorLevel_0);
		// Absolute paths are compared because findAncestor may return a File built differently
		// from dir1, and File.equals compares the path text, not the location on disk.
		assertEquals(fileAncestorLevel_0.getAbsolutePath(), dir1.getAbsolutePath());
		
		File fileAncestorLevel_1 = FileUtils2.findAncestor(file, 1);
		assertNotNull(fileAncestorLevel_1);
		assertEquals(fileAncestorLevel_1.getAbsolutePath(), dir2.getAbsolutePath());
		
		// A level past the top of the path must give null rather than throw. The test expects null
		// at level 20.
		File fileAncestorLevel_20 = FileUtils2.findAncestor(file, 20);
		assertNull(fileAncestorLevel_20);
	}
	
	
	/**
	 * isEnabled takes a text value and a default. The last two asserts pass the same kind of input
	 * with defaults true and false, and both expect false.
	 */
	public void testBooleanChecks(){
		assertTrue(FileUtils2.isEnabled(StringDecoder.decode(""), true));
		assertTrue(FileUtils2.isEnabled(StringDecoder.decode(""), true));
		assertTrue(FileUtils2.isEnabled("", true));
		assertFalse(FileUtils2.isEnabled(StringDecoder.decode(""), true));
		assertFalse(FileUtils2.isEnabled(StringDecoder.decode(""), false));
	}
	
	/**
	 * The loop counts how often each value is drawn. With min 0 and max 1, both values must appear
	 * at least once in 100 draws, so randomInRange must be able to return max itself as well as
	 * min.
	 */
	public void testRandomInts(){
		int min = 0;
		int max = 1; 
		int countZero = 0;
		int countOnes = 0;
		for (int j=0; j<100; j++){
			int value =  FileUtils2.randomInRange(min, max);
			if (value==0)
				countZero++;
			if (value==1)
				countOnes++;
		}
		assertTrue(countOnes>0);
		assertTrue(countZero>0);
		
		
		min = 0;
		max = 10; 
		int count0 = 0;
		int count1 = 0;
		int count2 = 0;
		// Over 1000 draws from 0 to 10, the test needs the lower bound, the upper bound and at
		// least one value between them. Only 10 is counted as the upper bound.
		for (int j=0; j<1000; j++){
			int value =  FileUtils2.randomInRange(min, max);
			if (value==0)
				count0++;
			else if (value==10){
				count1++;
			}else 
				count2++;
		}
		assertTrue(count1>0);
		assertTrue(count0>0);
		assertTrue(count2>0);
	}
	
	/**
	 * containsAnyOf must report true when the text holds at least one underscore or hyphen. Four
	 * inputs are expected to match and two are not.
	 */
	public void testContainsAnyOf(){
		final char[] chars = new char[] {'_', '-'};
		assertTrue(FileUtils2.containsAnyOf(StringDecoder.decode(""), chars));
		assertTrue(FileUtils2.containsAnyOf(StringDecoder.decode(""), chars));
		assertTrue(FileUtils2.containsAnyOf(StringDecoder.decode(""), chars));
		assertTrue(FileUtils2.containsAnyOf(StringDecoder.decode(""), chars));
		assertFalse(FileUtils2.containsAnyOf(StringDecoder.decode(""), chars));
		assertFalse(FileUtils2.containsAnyOf(StringDecoder.decode(""), chars));
	}
	
	
	/**
	 * Each assert uses indexOf(...) > 0, so a match at index 0 counts as not found. A true result
	 * needs the searched text to appear after the first character of the decorated string.
	 */
	public void testContainsIndex(){
		assertTrue(FileUtils2.decorate(StringDecoder.decode("")).indexOf(StringDecoder.decode("")) > 0);
		assertFalse(FileUtils2.decorate(StringDecoder.decode("")).indexOf(StringDecoder.decode("")) > 0);
		assertTrue(FileUtils2.decorate(StringDecoder.decode("")).indexOf(StringDecoder.decode("")) > 0);
		assertTrue(FileUtils2.decorate(StringDecoder.decode("")).indexOf(StringDecoder.decode("")) > 0);
		
		// decorate must accept null and still return a string, because indexOf is called on its
		// result without a null check.
		assertFalse(FileUtils2.decorate(null).indexOf(StringDecoder.decode("")) > 0);
	}

	
	
	
	/**
	 * splitTokens must split the decoded input into exactly three tokens in order. Null input
	 * gives an empty array, not null.
	 */
	public void testSplitTokens(){
		final String[] tokens = FileUtils2.splitTokens(StringDecoder.decode(""));		
		assertEquals(3, tokens.length);
		assertEquals(StringDecoder.decode(""), tokens[0]);
		assertEquals(StringDecoder.decode(""), tokens[1]);
		assertEquals(StringDecoder.decode(""), tokens[2]);
		
		assertEquals(0, FileUtils2.splitTokens(null).length);
	}
	
	public void testCopyDirectoryTree(){
		
		// Both directories are created first, so the copy merges into a destination that already
		// exists and already holds one of the file names.
		File sourceDirectory = new File(StringDecoder.decode(""),StringDecoder.decode(""));
		final File destinationDirectory = new File(StringDecoder.decode(""),StringDecoder.decode(""));

		sourceDirectory.mkdirs();
		destinationDirectory.mkdirs();
		try {
			File sourceFile1 = new File (sourceDirectory, StringDecoder.decode(""));
			File sourceFile2 = new File (sourceDirectory, StringDecoder.decode(""));
			// The check that the files' contents differ further down depends on these separate
			// createFileFast calls producing different content for same-named files.
			ArbitraryFile.createFileFast (sourceFile1, 1.0);
			ArbitraryFile.createFileFast (sourceFile2, 1.0);
			assertTrue(sourceFile1.exists());
			assertTrue(sourceFile2.exists());
			
			// Destination Directory Files			
			File destinationFile1 = new File (destinationDirectory, StringDecoder.decode(""));
			File destinationFile3 = new File (destinationDirectory, StringDecoder.decode(""));
			// destinationFile3 is only a path here. It is not created, so its existence after the
			// copy can only come from copyDirectory.
			ArbitraryFile.createFileFast (destinationFile1, 1.0);
			
			// Now copy the source directory to the destination directory
			FileUtils2.copyDirectory(sourceDirectory, destinationDirectory, null, false);
	
			// A file missing in the destination gets the source content
			assertTrue(destinationFile3.exists());
			assertEquals(DigestUtils.hashFile(sourceFile2),DigestUtils.hashFile(destinationFile3));
			
			// The file that already existed in the destination keeps its own content
			assertFalse(DigestUtils.hashFile(sourceFile1).equalsIgnoreCase(DigestUtils.hashFile(destinationFile1)));
			
			
			// The tree deletes run only if every assertion above passed. JUnit assertion failures
			// are Errors, not Exceptions, so they pass through the catch below and leave the
			// directories on disk.
			FileUtils.deleteTree(sourceDirectory);
			FileUtils.deleteTree( destinationDirectory );
			
		} catch (Exception e) {
			fail(e.getMessage());
		} 
	}
	
	/**
	 * trimChar must return null for null input. For non-null input it strips the given character,
	 * hyphen in one case and colon in the other.
	 */
	public void testSeparatorReplace(){
		assertEquals(null, FileUtils2.trimChar('-', null));
		String text = FileUtils2.trimChar('-', StringDecoder.decode(""));
		assertEquals(StringDecoder.decode(""), text);
		text = FileUtils2.trimChar(':', StringDecoder.decode(""));
		assertEquals(StringDecoder.decode(""), text);		
	}
	
	
	/**
	 * Locale.setDefault changes the default for the whole JVM and is not restored here. The
	 * expected text for 45.523212 therefore depends on formatCoordinate reading the default
	 * locale, and tests that run later in the same JVM also see this locale.
	 */
	public void testLocaleFormat(){
		Locale.setDefault(new java.util.Locale("", StringDecoder.decode("")));
		String text = FileUtils2.formatCoordinate(45.523212);
		assertEquals(StringDecoder.decode(""), text);		
	}

	
	/**
	 * parseFlag takes text and a default. The last line shows that some input returns the false
	 * default, while the line before it with a true default expects true. isTruthy is checked once
	 * on its own.
	 */
	public void testBooleanParsing(){
		assertEquals(true, FileUtils2.parseFlag(StringDecoder.decode(""),true));
		assertEquals(false, FileUtils2.parseFlag(StringDecoder.decode(""),true));
		assertEquals(false, FileUtils2.parseFlag(StringDecoder.decode(""),true));
		assertEquals(false, FileUtils2.parseFlag(StringDecoder.decode(""),true));
		assertEquals(true, FileUtils2.isTruthy(StringDecoder.decode("")));
		assertEquals(true, FileUtils2.parseFlag(StringDecoder.decode(""),true));
		assertEquals(false, FileUtils2.parseFlag(StringDecoder.decode(""),false));
	}
	
	

	/**
	 * extractValue takes two strings and a flag. With the flag set, null in either of the first
	 * two arguments must give null rather than throw.
	 */
	public void testPathSeparators(){
		String value = FileUtils2.extractValue(StringDecoder.decode(""), StringDecoder.decode(""), false);
		assertEquals(StringDecoder.decode(""), value);
		
		value = FileUtils2.extractValue(StringDecoder.decode(""), StringDecoder.decode(""), true);
		StringDecoder.decode("");
		assertNull(value);
		value = FileUtils2.extractValue(null, StringDecoder.decode(""), true);
		StringDecoder.decode("");
		assertNull(value);
		value = FileUtils2.extractValue(StringDecoder.decode(""), null, true);
		StringDecoder.decode("");
		assertNull(value);
		
		value = FileUtils2.extractValue(StringDecoder.decode(""), StringDecoder.decode(""), false);
		StringDecoder.decode("");
		assertNull(value);
			
		// These two calls must return the empty string, not null, with both flag values. So
		// extractValue tells an empty result apart from a missing one.
		assertEquals("", FileUtils2.extractValue(StringDecoder.decode(""), StringDecoder.decode(""), false));
		assertEquals("", FileUtils2.extractValue(StringDecoder.decode(""), StringDecoder.decode(""), true));
		
		value = FileUtils2.extractValue(StringDecoder.decode(""), StringDecoder.decode(""), false);
		assertEquals(StringDecoder.decode(""), value);

		value = FileUtils2.extractValue(StringDecoder.decode(""), StringDecoder.decode(""), false);
		assertEquals(StringDecoder.decode(""), value);
	}


	/**
	 * Each block checks that urlDecode exactly undoes urlEncode for one decoded sample.
	 */
	public void testStringRoundTrip(){
		try {
			String content = StringDecoder.decode("");
			String encoded = FileUtils2.urlEncode(content);
			String decoded = FileUtils2.urlDecode(encoded);
			assertEquals(content, decoded);

			content = StringDecoder.decode("");
			encoded = FileUtils2.urlEncode(content);
			decoded = FileUtils2.urlDecode(encoded);
			assertEquals(content, decoded);

			content = StringDecoder.decode("");
			encoded = FileUtils2.urlEncode(content);
			decoded = FileUtils2.urlDecode(encoded);
			assertEquals(content, decoded);

			content = StringDecoder.decode("");
			encoded = FileUtils2.urlEncode(content);
			decoded = FileUtils2.urlDecode(encoded);
			assertEquals(content, decoded);
			
			content = StringDecoder.decode("");
			encoded = FileUtils2.urlEncode(content);
			decoded = FileUtils2.urlDecode(encoded);
			assertEquals(content, decoded);
			
			content = StringDecoder.decode("");
			encoded = FileUtils2.urlEncode(content);
			decoded = FileUtils2.urlDecode(encoded);
			assertEquals(content, decoded);
			
			content = StringDecoder.decode("");
			encoded = FileUtils2.urlEncode(content);
			decoded = FileUtils2.urlDecode(encoded);
			assertEquals(content, decoded);
			
			try {
				// Each line of a text file is also pushed through encode and decode. An
				// IOException while reading is printed, and the test does not fail on it.
				List files = FileUtils2.readLines( StringDecoder.decode(""));
				for (final Iterator valueItr = files.iterator(); valueItr.hasNext();){
					String value = (String) valueItr.next();
					assertEquals(value, FileUtils2.urlDecode(FileUtils2.urlEncode(value)));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (ErrorCodeException e) {
			fail(e.getMessage());
		}
	}
	
	
	
	/**
	 * Five different inputs must all normalize to the same expected string. expected is set once
	 * and reused, so changing it changes every check that follows until it is reassigned.
	 */
	public void testNormalizeStrings(){
		String text = StringDecoder.decode("");
		String expected = StringDecoder.decode("");
		assertEquals(expected, FileUtils2.normalizeString(text));

		text = StringDecoder.decode("");
		assertEquals(expected, FileUtils2.normalizeString(text));

		text = StringDecoder.decode("");
		assertEquals(expected, FileUtils2.normalizeString(text));

		text = StringDecoder.decode("");
		assertEquals(expected, FileUtils2.normalizeString(text));

		text = StringDecoder.decode("");
		assertEquals(expected, FileUtils2.normalizeString(text));

		// cleanPath with true must map three different inputs to one shared expected path.
		text = StringDecoder.decode("");
		String cleaned = FileUtils2.cleanPath(text, true);
		expected = StringDecoder.decode("");
		assertEquals(expected, cleaned);

		text = StringDecoder.decode("");
		assertEquals(expected, FileUtils2.cleanPath(text, true));

		text = StringDecoder.decode("");
		assertEquals(expected, FileUtils2.cleanPath(text, true));
	}
	
	/**
	 * Four inputs go to isBlank, and only the second is expected to count as blank.
	 */
	public void testAbsoluteUrlFlags(){
		assertFalse(FileUtils2.isBlank(StringDecoder.decode("")));
		assertTrue(FileUtils2.isBlank(StringDecoder.decode("")));
		assertFalse(FileUtils2.isBlank(StringDecoder.decode("")));
		assertFalse(FileUtils2.isBlank(StringDecoder.decode("")));
	}
	
	/**
	 * repeatText is called with content, counts 8 and 10, and a child name. The replaceText calls
	 * pass two decoded strings and two true flags, and each result is compared with a fixed
	 * expected string.
	 */
	public void testJoinStrings(){
		String content = StringDecoder.decode("");
		String childName = StringDecoder.decode("");
		String expected = StringDecoder.decode("");		
		assertEquals(expected, FileUtils2.repeatText(content, 8, 10, childName));
		 
		content = StringDecoder.decode("");
		expected = StringDecoder.decode("");
		assertEquals( FileUtils2.replaceText(content, StringDecoder.decode(""), StringDecoder.decode(""), true, true), 
				expected);
		
		content = StringDecoder.decode("");
		expected = StringDecoder.decode("");
		assertEquals( FileUtils2.replaceText(content, StringDecoder.decode(""), 
				StringDecoder.decode(""), true, true), 
				expected);
		
		content = StringDecoder.decode("");
		expected = StringDecoder.decode("");
		assertEquals( FileUtils2.replaceText(content, StringDecoder.decode(""), StringDecoder.decode(""), true, true), expected);
		

		content = StringDecoder.decode("");
		expected = StringDecoder.decode("");
		assertEquals( FileUtils2.replaceText(content, StringDecoder.decode(""), StringDecoder.decode(""), true, true), expected);
	}
	
	

	
	/**
	 * Shifts the current time back and forward by 300 and prints both results without asserting.
	 */
	public void testTimeOffsetPrint(){
		float negativeOffset = -300.0f;
		long behindTime = FileUtils2.offsetTime(System.currentTimeMillis(), negativeOffset);
		System.out.println(behindTime+StringDecoder.decode(""));

		long aheadTime = FileUtils2.offsetTime(System.currentTimeMillis(), 300.0f);
		System.out.println(aheadTime+StringDecoder.decode(""));
		
	}
	
	/**
	 * JUnit 3 calls setUp before every test method. It adds nothing beyond the base class here.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	
	public void testAllPlatformTransfers(){
		// Always skipped
		if (System.currentTimeMillis() > 0)
			return;
		// testCopyWithFlag runs first with FileOpsImpl. It runs again with the selected
		// implementation only when Environment.isTestEnabled returns true.
		testCopyWithFlag(new FileOpsImpl());
		if (Environment.isTestEnabled()){
			FileOperations fileDbOps = FileInspector.selectImplementation();
			testCopyWithFlag(fileDbOps);
		}	
	}
	
	/**
	 * trimWith takes two flags. With them set to true and false, the result must keep the input's
	 * length, so that mode changes characters without removing any.
	 */
	public void testTrimWithFlags(){
		String input = StringDecoder.decode("");
		
		assertEquals(StringDecoder.decode(""), FileUtils2.trimWith(input,false, true));
		String expected= StringDecoder.decode(""); 
		String actual = FileUtils2.trimWith(input,true, false);
		assertTrue(actual.length()==input.length());
		assertEquals(expected, actual);
	}
	

	/**
	 * Two keys generated one after another must differ.
	 */
	public void testRandomKeysDiffer(){
		final String key1 = FileUtils2.generateKey();
		final String key2 = FileUtils2.generateKey();
		assertTrue((key1.equals(key2) == false));
	}
	

	/**
	 * normalizeSpaces with true must return the empty string, not null, for one decoded input and
	 * for null.
	 */
	public void testNormalizeWhitespace(){
		String input = StringDecoder.decode("");
		String result = FileUtils2.normalizeSpaces(input, true);
		String expected = StringDecoder.decode("");
		assertEquals(expected, result);
				
		input = StringDecoder.decode("");
		result = FileUtils2.normalizeSpaces(input, true);
		expected = StringDecoder.decode("");
		assertEquals(expected, result);
		
		input = StringDecoder.decode("");
		result = FileUtils2.normalizeSpaces(input, true);
		assertEquals("", result);
		
		input = StringDecoder.decode("");
		result = FileUtils2.normalizeSpaces(input, true);
		expected = StringDecoder.decode("");
		assertEquals(expected, result);
		
		input = null;
		result = FileUtils2.normalizeSpaces(input, true);
		assertEquals("", result);
		
	}
	
	
	/**
	 * Compares pairs without regard to case. An empty first argument is expected to give false
	 * against the decoded text.
	 */
	public void testCompareIgnoringCase(){
		boolean result = FileUtils2.compareIgnoringCase(StringDecoder.decode(""), 
				StringDecoder.decode(""));
		assertTrue(result);
		
		result = FileUtils2.compareIgnoringCase("", StringDecoder.decode(""));
		assertFalse(result);
		
		result = FileUtils2.compareIgnoringCase(StringDecoder.decode(""), 
				StringDecoder.decode(""));
		assertTrue(result);

		result = FileUtils2.compareIgnoringCase(StringDecoder.decode(""), 
				StringDecoder.decode(""));
		assertTrue(result);
	}

	
	public void testMapFormatting(){
		// Always skipped
		if (System.currentTimeMillis() > 0)
			return;
		// Fills a raw HashMap whose entries renderTemplate uses to fill in the decoded template,
		// then prints the result. Any exception is printed rather than failing the test.
		Map input = new HashMap();
		input.put("", StringDecoder.decode(""));
		input.put(StringDecoder.decode(""), StringDecoder.decode(""));
		input.put(StringDecoder.decode(""), StringDecoder.decode(""));
		input.put(StringDecoder.decode(""), StringDecoder.decode(""));
		input.put(StringDecoder.decode(""), StringDecoder.decode(""));
		try {
			String text = FileUtils2.renderTemplate(StringDecoder.decode(""), 
					input);
			System.out.println(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each decoded name must split into the given number of parts: four for the first input and
	 * three for each of the others.
	 */
	public void testSplitIntoParts(){
		String name = StringDecoder.decode("");
		String[] parts = FileUtils2.splitIntoParts(name);
		assertEquals(4, parts.length);

		name = StringDecoder.decode("");
		parts = FileUtils2.splitIntoParts(name);
		assertEquals(3, parts.length);

		name = StringDecoder.decode("");
		parts = FileUtils2.splitIntoParts(name);
		assertEquals(3, parts.length);

		name = StringDecoder.decode("");
		parts = FileUtils2.splitIntoParts(name);
		assertEquals(3, parts.length);

		name = StringDecoder.decode("");
		parts = FileUtils2.splitIntoParts(name);
		assertEquals(3, parts.length);

		name = StringDecoder.decode("");
		parts = FileUtils2.splitIntoParts(name);
		assertEquals(3, parts.length);
	}
	
	
	/**
	 * Builds the same five-level directory chain as testParentDirectories. It checks how many
	 * levels the first File lies below the second, with -1 when it does not lie below it at all.
	 */
	public void testDirectoryDepth(){
		final File dir5 = new File(StringDecoder.decode(""));
		final File dir4 = new File(dir5, StringDecoder.decode(""));
		final File dir3 = new File(dir4, StringDecoder.decode(""));
		final File dir2 = new File(dir3, StringDecoder.decode(""));
		final File dir1 = new File(dir2, StringDecoder.decode(""));
		
		if (!dir1.exists())
			dir1.mkdirs();
		
		final File file = new File(dir1, StringDecoder.decode(""));
		FileUtils2.writeText(file, StringDecoder.decode(""));
		
		// The file and its own directory both measure 0 against that directory, so a file is
		// counted from the directory that holds it.
		int acceptableLevel = FileUtils2.depthBetween(file, dir1);
		assertEquals(0, acceptableLevel);
		
		acceptableLevel = FileUtils2.depthBetween(dir1, dir1);
		assertEquals(0, acceptableLevel);

		acceptableLevel = FileUtils2.depthBetween(dir1, dir2);
		assertEquals(1, acceptableLevel);
		

		// Mixing relative and absolute forms of the same directories must still give 1, so
		// depthBetween must compare locations in a single form.
		acceptableLevel = FileUtils2.depthBetween(dir1, new File(dir2.getAbsolutePath()));
		assertEquals(1, acceptableLevel);
		
		acceptableLevel = FileUtils2.depthBetween(dir1.getAbsoluteFile(), dir2);
		assertEquals(1, acceptableLevel);

		acceptableLevel = FileUtils2.depthBetween(dir1.getAbsoluteFile(), dir2.getAbsoluteFile());
		assertEquals(1, acceptableLevel);

		acceptableLevel = FileUtils2.depthBetween(dir1.getAbsoluteFile(), new File(StringDecoder.decode("")));
		assertEquals(-1, acceptableLevel);
		
		
		final File referenceName = new File(StringDecoder.decode(""));
		final File genericTarget = new File(StringDecoder.decode(""));
		// The expected depth depends on whether referenceName exists on disk: 1 when it exists and
		// 2 when it does not.
		acceptableLevel = FileUtils2.depthBetween(referenceName, genericTarget);
		if (referenceName.exists())
			assertEquals(1, acceptableLevel);
		else
			assertEquals(2, acceptableLevel);			
	}
	
	/**
	 * Prints a counter value and two adjusted counts next to their formatted forms. Nothing is
	 * asserted.
	 */
	public void testPrintCounters(){
		int counter = FileUtils2.nextCounter();
		System.out.println(StringDecoder.decode("")+counter);		
		
		long usageTime = FileUtils2.scaleCount(0);
		System.out.println(FileUtils2.formatLong(usageTime)+StringDecoder.decode("")+usageTime);		

		usageTime = FileUtils2.adjustCount(0, true);
		System.out.println(FileUtils2.formatLong(usageTime)+StringDecoder.decode("")+usageTime);		
	}

	
	/**
	 * parseUrlHost must pull the expected part out of one URL, and must not give the compared text
	 * for a second URL. Any exception fails the test with its message.
	 */
	public void testUrlParsing() {
		final String url=StringDecoder.decode("");
		final String expected = StringDecoder.decode("");
		
		try {
			assertEquals(expected, FileUtils2.parseUrlHost(url));
			final String otherUrl = StringDecoder.decode("");
			assertFalse(StringDecoder.decode("").equals(FileUtils2.parseUrlHost(otherUrl)));
		} catch (Exception e) {
			fail(e.getMessage());
		}
	}


	/**
	 * afterLastChar returns the text after the last slash. The third input is expected to give the
	 * empty string.
	 */
	public void testPathSeparatorsAfter(){
		String url = StringDecoder.decode("");
		assertEquals(StringDecoder.decode(""), FileUtils2.afterLastChar('/', url));
		
		url = StringDecoder.decode("");
		assertEquals(StringDecoder.decode(""), FileUtils2.afterLastChar('/', url));				
		
		url = StringDecoder.decode("");
		assertEquals("", FileUtils2.afterLastChar('/', url));				
	}

	/**
	 * fixedLength must return exactly 10 characters for the decoded input.
	 */
	public void testEncodedLength(){
		String data = StringDecoder.decode("");
		String expired = FileUtils2.fixedLength(data);
		assertEquals(10, expired.length());		
	}

	
	/**
	 * adjustCase takes two flags. Each case sets the first flag to true or false, keeps the second
	 * true, and compares the result with its own expected string.
	 */
	public void testTrimTokens(){
		String input = StringDecoder.decode("");
		String result = FileUtils2.adjustCase(input, false, true);
		String expected = StringDecoder.decode("");
		assertEquals(expected, result);
		
		input = StringDecoder.decode("");
		result = FileUtils2.adjustCase(input, true, true);
		expected = StringDecoder.decode("");
		assertEquals(expected, result);

		input = StringDecoder.decode("");
		result = FileUtils2.adjustCase(input, false, true);
		expected = StringDecoder.decode("");
		assertEquals(expected, result);
		
		input = StringDecoder.decode("");
		result = FileUtils2.adjustCase(input, false, true);
		expected = StringDecoder.decode("");
		assertEquals(expected, result);

		input = StringDecoder.decode("");
		result = FileUtils2.adjustCase(input, true, true);
		expected = StringDecoder.decode("");
		assertEquals(expected, result);

		input = StringDecoder.decode("");
		result = FileUtils2.adjustCase(input, true, true);
		expected = StringDecoder.decode("");
		assertEquals(expected, result);

		input = StringDecoder.decode("");
		result = FileUtils2.adjustCase(input, false, true);
		expected = StringDecoder.decode("");
		assertEquals(expected, result);
		
		input = StringDecoder.decode("");
		result = FileUtils2.adjustCase(input, false, true);
		expected = StringDecoder.decode("");
		assertEquals(expected, result);

		input = StringDecoder.decode("");
		result = FileUtils2.adjustCase(input, false, true);
		expected = StringDecoder.decode("");
		assertEquals(expected, result);

		input = StringDecoder.decode("");
		result = FileUtils2.adjustCase(input, true, true);
		expected = StringDecoder.decode("");
		assertEquals(expected, result);
		
		input = StringDecoder.decode("");
		result = FileUtils2.adjustCase(input, false, true);
		expected = StringDecoder.decode("");
		assertEquals(expected, result);

		input = StringDecoder.decode("");
		result = FileUtils2.adjustCase(input, true, true);
		expected = StringDecoder.decode("");
		assertEquals(expected, result);

		input = StringDecoder.decode("");
		result = FileUtils2.adjustCase(input, false, true);
		expected = StringDecoder.decode("");
		assertEquals(expected, result);

		input = StringDecoder.decode("");
		result = FileUtils2.adjustCase(input, true, true);
		expected = StringDecoder.decode("");
		assertEquals(expected, result);

	}
	

	/**
	 * nonEmptyOrDefault must return a string of at least one character.
	 */
	public void testNonEmptyResult(){
		String result = FileUtils2.nonEmptyOrDefault(StringDecoder.decode(""));
		assertTrue(result.length()>0);
	}

	/**
	 * JUnit 3 calls tearDown after every test method, whether or not the test passed. It adds
	 * nothing beyond the base class here.
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testPrefixedText(){
		String input = StringDecoder.decode("");
		String expected = StringDecoder.decode("");
		FileUtils2.toCase(input, true);
		
		input = StringDecoder.decode("");
		expected = StringDecoder.decode("");
		FileUtils2.toCase(input, true);
		
		input = StringDecoder.decode("");
		expected = StringDecoder.decode("");
		// From here on toCase is called with false, and each result is compared with its expected
		// string. An empty input must give the empty string back.
		assertEquals(expected, FileUtils2.toCase(input, false));

		input = StringDecoder.decode("");
		expected = StringDecoder.decode("");
		assertEquals(expected, FileUtils2.toCase(input, false));

		input = StringDecoder.decode("");
		expected = StringDecoder.decode("");
		assertEquals(expected, FileUtils2.toCase(input, false));

		assertEquals("", FileUtils2.toCase("", false));

		input = StringDecoder.decode("");
		expected = StringDecoder.decode("");
		assertEquals(expected, FileUtils2.toCase(input, false));

		input = StringDecoder.decode("");
		expected = StringDecoder.decode("");
		assertEquals(expected, FileUtils2.toCase(input, false));
	}
	
	/**
	 * Converts the text to base-16 text and pads it back to 16. The round trip must return the
	 * original string.
	 */
	public void testNormalizeCase(){
		String text = StringDecoder.decode("");
		assertEquals(text, FileUtils2.repeatPad(FileUtils2.toRadixText(text, 16), 16));
	}
	
	/**
	 * Splits random text into fixed-size chunks, where only the last chunk may be shorter. For
	 * example, 512 characters in chunks of 80 give six full chunks (480 characters) plus one of
	 * 32, so seven in all.
	 */
	public void testSplitChunks(){
		String message = FileUtils2.randomText(512);
		String[] chunks = FileUtils2.splitChunks(message, 80);
		assertEquals(7, chunks.length);
		assertEquals(80, chunks[0].length());
		
		message = FileUtils2.randomText(255); 
		chunks = FileUtils2.splitChunks(message, 255);
		assertEquals(1, chunks.length);
		assertEquals(255, chunks[0].length());

		// At 256 characters with a chunk size of 255, one full chunk is followed by a single
		// leftover character. Text exactly as long as one chunk, like the 255 case above, must
		// produce one chunk and no empty trailing chunk.
		message = FileUtils2.randomText(256);
		chunks = FileUtils2.splitChunks(message, 255);
		assertEquals(2, chunks.length);
		assertEquals(255, chunks[0].length());
		assertEquals(1, chunks[1].length());
		
		message = FileUtils2.randomText(255+45);
		chunks = FileUtils2.splitChunks(message, 255);
		assertEquals(2, chunks.length);
		assertEquals(255, chunks[0].length());
		assertEquals(45, chunks[1].length());

		message = FileUtils2.randomText(30);
		chunks = FileUtils2.splitChunks(message, 255);
		assertEquals(1, chunks.length);
		assertEquals(30, chunks[0].length());

		// The last call only has to finish without throwing; its result is not checked.
		message=StringDecoder.decode("");
		FileUtils2.splitChunks(message, 80);			
	}

	
	
	/**
	 * encodeSafe must turn the decoded content into one fixed expected string. Any exception fails
	 * the test because the method declares throws Exception.
	 */
	public void testStringRoundTripEncoded() throws Exception {
		String content = StringDecoder.decode("");
		String decoded = FileUtils2.encodeSafe(content);
		assertEquals(StringDecoder.decode(""), decoded);
	}		
	
	/**
	 * isAbsoluteUrl must reject the empty literal and two decoded inputs, and accept two others.
	 */
	public void testIsAbsoluteUrl(){
		assertFalse(FileUtils2.isAbsoluteUrl(StringDecoder.decode("")));
		assertFalse(FileUtils2.isAbsoluteUrl(StringDecoder.decode("")));
		assertFalse(FileUtils2.isAbsoluteUrl(""));
		assertTrue(FileUtils2.isAbsoluteUrl(StringDecoder.decode("")));
		assertTrue(FileUtils2.isAbsoluteUrl(StringDecoder.decode("")));
	}

	/**
	 * gc starts at the current date and time. parseDate must return a time on today's date, so the
	 * expected value keeps today's date from gc and sets only the clock fields, 08:00:00.000 in
	 * this first case.
	 */
	public void testDateBoundaries(){
		String timestamp=StringDecoder.decode(""); 
		GregorianCalendar gc = new GregorianCalendar();
		long date = FileUtils2.parseDate(timestamp);
		gc.set(GregorianCalendar.HOUR_OF_DAY, 8);
		gc.set(GregorianCalendar.MILLISECOND, 0);
		gc.set(GregorianCalendar.SECOND, 0);
		gc.set(GregorianCalendar.MINUTE, 0);
		assertEquals(gc.getTimeInMillis(), date);
		
		timestamp=StringDecoder.decode("");
		date = FileUtils2.parseDate(timestamp);
		// Input that cannot be parsed, and null, must give 0 rather than throw.
		assertEquals(0, date);

		timestamp=StringDecoder.decode("");
		date = FileUtils2.parseDate(timestamp);
		assertEquals(0, date);
		
		date = FileUtils2.parseDate(null);
		assertEquals(0, date);
		
			
		timestamp=StringDecoder.decode("");
		date = FileUtils2.parseDate(timestamp);
		// gc is reused, so its seconds and milliseconds are still 0 from the first case. Only hour
		// and minute change, to 23:59 here and to 00:00 in the next case.
		gc.set(GregorianCalendar.HOUR_OF_DAY, 23);
		gc.set(GregorianCalendar.MINUTE, 59);
		assertEquals(gc.getTimeInMillis(), date);
		
		timestamp=StringDecoder.decode("");
		date = FileUtils2.parseDate(timestamp);
		gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
		gc.set(GregorianCalendar.MINUTE, 0);
		assertEquals(gc.getTimeInMillis(), date);
		
	}
	

	/**
	 * A fresh timestamp must pass isValidTimestamp.
	 */
	public void testTimestampsAndTimeouts(){
		String timestamp = FileUtils2.timestampNow();
		assertTrue(FileUtils2.isValidTimestamp(timestamp));
		
		timestamp = FileUtils2.timestampNow();
		// After a pause of 300, the test expects isExpired with a limit of 200 to return false.
		// The last lines only print the timestamp and a generated text of 5000000.
		FileUtils2.pause(300);
		assertFalse(FileUtils2.isExpired(timestamp, 200));
		System.out.println(StringDecoder.decode("")+timestamp+StringDecoder.decode(""));
		
		final String text = StringDecoder.decode(""); 
		System.out.println(FileUtils2.generateText(text, 5000000));
	}
	
	
	/**
	 * Fetches two pages with a timeout of 5000 and checks that each response is non-empty.
	 */
	public void testCopyMissingRecords(){
		try {
			String pageData = FileUtils2.fetchPage(StringDecoder.decode(""), 5000);
			assertTrue(pageData.isEmpty()==false);
		
			pageData = FileUtils2.fetchPage(StringDecoder.decode(""), 5000);
			assertTrue(pageData.isEmpty()==false);
			
			// m starts empty and goes to fetchWithParams. The loop then prints whatever entries m
			// holds after the call. An ErrorCodeException is printed rather than failing the test.
			Map<String, String> m  = new HashMap <String, String> ();
			pageData = FileUtils2.fetchWithParams(StringDecoder.decode(""), 5000, "", m);
			assertTrue(pageData.isEmpty()==false);
			
			for (final String key: m.keySet()){
				System.out.println(key+StringDecoder.decode("")+m.get(key));
			}	
		} catch (ErrorCodeException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Writes one file and lets collectFiles add to a fresh list each time. Both rounds must yield
	 * exactly two entries, so each round uses a new ArrayList to keep the count from adding up
	 * across rounds.
	 */
	public void testDirectoryListing(){
		File file = new File(StringDecoder.decode(""), StringDecoder.decode(""));
		List accumulator = new ArrayList();
		FileUtils2.writeText(file, StringDecoder.decode(""));
		FileUtils2.collectFiles ((Collection) accumulator, file ); 
		assertEquals(2, accumulator.size());
		file.delete();

		accumulator = new ArrayList();
		FileUtils2.writeText(file, StringDecoder.decode(""));
		FileUtils2.collectFiles ((Collection) accumulator, file ); 
		assertEquals(2, accumulator.size());
		file.delete();
	}
	
	/**
	 * indexOf(...) > 0 requires the expected text to appear after the first character of the
	 * prefixed result, not at its start.
	 */
	public void testPrefixedTextValue(){
		final String content = StringDecoder.decode("");
		String prefixed = FileUtils2.prefixed(content);
		final String expected = StringDecoder.decode("");
		System.out.println(prefixed);
		assertTrue(prefixed.indexOf(expected) > 0);
	}

	
	/**
	 * Writes the first n bytes of an 1100-character stream to a file and checks that the file
	 * length equals n. The lengths 1023, 1024 and 1025 fall on either side of 1024.
	 */
	public void testStreamCopyLength(){
		String text = FileUtils2.randomText(1100); // 1.1 k
		ByteArrayInputStream bais = new ByteArrayInputStream(text.getBytes());
		
		File file = new File(StringDecoder.decode(""));
		if (file.exists())
			file.delete();
		FileUtils2.writeFromStream(file, 1050, bais);
		assertEquals(file.length(), 1050);
		// ByteArrayInputStream.reset goes back to the mark, which is position 0 because no mark
		// was set. Without it the next write would start reading where the last one stopped and
		// could fall short of its length.
		bais.reset();

		if (file.exists())
			file.delete();
		
		FileUtils2.writeFromStream(file, 1024, bais);
		assertEquals(file.length(), 1024);
		bais.reset();
		
		if (file.exists())
			file.delete();
		
		FileUtils2.writeFromStream(file, 1025, bais);
		assertEquals(file.length(), 1025);
		bais.reset();
		
		if (file.exists())
			file.delete();
		
		FileUtils2.writeFromStream(file, 100, bais);
		assertEquals(file.length(), 100);
		file.delete();
		bais.reset();
		
		if (file.exists())
			file.delete();
		
		FileUtils2.writeFromStream(file, 1023, bais);
		assertEquals(file.length(), 1023);
		file.delete();
	}
	
	/**
	 * dirDepth must return 0 for null and for the empty literal, and the counts given for the
	 * decoded inputs.
	 */
	public void testCountOccurrences(){
		assertEquals(7, FileUtils2.dirDepth(StringDecoder.decode("")));
		assertEquals(0, FileUtils2.dirDepth(null));
		assertEquals(0, FileUtils2.dirDepth(""));
		assertEquals(0, FileUtils2.dirDepth(StringDecoder.decode("")));
		assertEquals(4, FileUtils2.dirDepth(StringDecoder.decode("")));
		assertEquals(8, FileUtils2.dirDepth(StringDecoder.decode("")));
		assertEquals(7, FileUtils2.dirDepth(StringDecoder.decode("")));
		assertEquals(0, FileUtils2.dirDepth(StringDecoder.decode("")));
	}
	
	
	/**
	 * A private helper that runs only from testAllPlatformTransfers. It removes old destination
	 * files, copies with the given implementation, then copies the result again with overwrite set
	 * to true. Both copies are checked against the source length.
	 */
	private void testCopyWithFlag(final FileOperations fileDbOps){
		final File srcFile = new File(StringDecoder.decode(""));
		final File destFile = new File(StringDecoder.decode(""));
		final File destFile2 = new File(StringDecoder.decode(""));
		
		if (destFile.exists())
			destFile.delete();
		if (destFile2.exists())
			destFile2.delete();
		
		fileDbOps.copyFile (srcFile, destFile);
		assertEquals(srcFile.length(), destFile.length());
		
		assertEquals(StringDecoder.decode(""), 
				Boolean.valueOf( fileDbOps.copyWithOverwrite(destFile, destFile2, true)));
		assertEquals(srcFile.length(), destFile2.length());
		
		destFile.delete();
		destFile2.delete();
	}	
	
	
	/**
	 * Runs only when Environment.isTestEnabled returns true. A new implementation is selected
	 * before each call, so the two round trips with sizes 2 and 20 do not share an instance.
	 */
	public void testFactoryCopies(){
		if (Environment.isTestEnabled()==false)
			return;
		FileOperations fileDbOps = FileInspector.selectImplementation();
		testTransferRoundTrip(fileDbOps, 2 );
		fileDbOps = FileInspector.selectImplementation();
		testTransferRoundTrip(fileDbOps, 20 );
	}

	
	/**
	 * elapsedSince is given the current time and must still return a value above zero.
	 */
	public void testTruncateBack(){
		long timeElapsed = FileUtils2.elapsedSince(System.currentTimeMillis());
		assertTrue(timeElapsed > 0);
	}
	
	/**
	 * Five inputs must parse to 123 when the default is 0. Three other inputs must return the
	 * default of 10, which shows that input that does not parse gives back the supplied default.
	 */
	public void testParseIntWithDefault(){
		String text=StringDecoder.decode("");
		int expected = 123; 
		int value = FileUtils2.parseIntOr(text, 0);
		assertEquals (expected, value);
		
		text=StringDecoder.decode("");
		value = FileUtils2.parseIntOr(text, 0);
		assertEquals (expected, value);
		
		text=StringDecoder.decode("");
		value = FileUtils2.parseIntOr(text, 0);
		assertEquals (expected, value);

		text=StringDecoder.decode("");
		value = FileUtils2.parseIntOr(text, 0);
		assertEquals (expected, value);
		
		text=StringDecoder.decode("");
		value = FileUtils2.parseIntOr(text, 0);
		assertEquals (expected, value);
	
		text=StringDecoder.decode("");
		value = FileUtils2.parseIntOr(text, 10);
		assertEquals (10, value);
		
		text=StringDecoder.decode("");
		value = FileUtils2.parseIntOr(text, 10);
		assertEquals (10, value);

		text=StringDecoder.decode("");
		value = FileUtils2.parseIntOr(text, 10);
		assertEquals (10, value);
	}
	
	
	/**
	 * truncate must return the empty string for the first input and null for null, and each other
	 * input must give its own expected result.
	 */
	public void testTruncateText(){
		String value = StringDecoder.decode("");
		assertEquals("", FileUtils2.truncate(value)); 
		value = StringDecoder.decode("");
		assertEquals(StringDecoder.decode(""), FileUtils2.truncate(value)); 
		value = StringDecoder.decode("");
		assertEquals(StringDecoder.decode(""), FileUtils2.truncate(value)); 
		value = StringDecoder.decode("");
		assertEquals(StringDecoder.decode(""), FileUtils2.truncate(value)); 
		value = StringDecoder.decode("");
		assertEquals(StringDecoder.decode(""), FileUtils2.truncate(value)); 
		value = null;
		assertNull( FileUtils2.truncate(value) );
	}
}
