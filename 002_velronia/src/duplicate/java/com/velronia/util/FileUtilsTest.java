/*
 * Checks FileTemplateUpdater against text files. setUp reads an actual and an expected text
 * through FileUtil, and testTransform runs token replacement on the actual text.
 * testCopyAndProperties copies a file, edits it in place with token and attribute replacement, and
 * compares each result with a reference text. Its attribute steps share one Properties set loaded
 * partway through, so the order of its blocks matters.
 */
package com.velronia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class FileUtilsTest extends TestCase {
	private static final String unusedName = "";
	private static final String unusedPath = "";
	/**
	 * Both fields are filled before every test by setUp, and expected is compared with results in
	 * both test methods.
	 */
	String actual;
	String expected;
	
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		actual = FileUtil.readText(unusedName);					
		expected = FileUtil.readText(unusedPath);
	}
	
	public void testCopyAndProperties() {
		FileTemplateUpdater hfu = new FileTemplateUpdater();
		
		File f = new File(StringDecoder.decode(""), StringDecoder.decode(""));		
		
		try {
			FileUtil.copy(new File(unusedName), f);
		} catch ( IOException e) {
			fail ( StringDecoder.decode(""));
		}
		
		try {
			hfu.replaceInFile(f, StringDecoder.decode(""), StringDecoder.decode(""));
			
			String str = FileUtil.readFile(f);
			assertEquals( expected, str );
						
			// The work file is removed only when replacement and the read succeed, because fail
			// throws and skips this line.
			f.delete();
		} catch ( FileNotFoundException e) {
			fail ( e.getMessage());
		} catch ( IOException e) {
			fail ( e.getMessage());
		}
		
		// Test the processing of file attributes
		
		// 1. Replace the content in the file
		
		f = new File(StringDecoder.decode(""), StringDecoder.decode(""));
		
		Properties appenv = new Properties();
		
		try {
			String str = FileUtil.readFile(f);			
			appenv.load( new FileInputStream( new File(StringDecoder.decode(""), StringDecoder.decode("")) ));
			// appenv, loaded just above, is reused by every row of the table loop below.
			hfu.replaceHtmlAttributes(f, appenv);
			String newContent = FileUtil.readFile(f);
			// Attribute replacement must leave this file's content unchanged.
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
					
		for ( int i=0; i<testItems.length; i++) {
			String[] items = testItems[i];
			File in = new File(StringDecoder.decode(""), items[0]);				
			File exp = new File(StringDecoder.decode(""), items[1]);
			f = new File(StringDecoder.decode(""),items[2]);
							
			// Deleting first makes each row start from a fresh copy of its input file.
			f.delete();

			try {
				FileUtil.copy(in, f);
				hfu.replaceHtmlAttributes(f, appenv);
				
				String exactnext = FileUtil.readFile(f);
				String exactex = FileUtil.readFile(exp);
								
				// For each row, the input is copied to the work file and edited in place, and the
				// result must equal the expected-output file.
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
		assertEquals( expected, str2 );
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();		
	}

	
	
}
