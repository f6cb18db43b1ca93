/*
 * Exercises the filters that SpecParser builds from a spec and an integer, checking which names
 * PatternFilenameFilter.accept admits relative to a parent directory. Three subdirectories are
 * created under a base directory first, so specs are checked against names that exist on disk.
 * They are removed before a second, nested layout is built with mkdirs and probed the same way.
 * Each parsed filter is reused for several accept calls until the next parse replaces it.
 */
package com.velronia.util;

import java.io.File;

import junit.framework.TestCase;

public class DirectoryFilterTest extends TestCase {

	/**
	 * Tests directory filtering functionality
	 */
	public void testNameFilters(){
		File base = new File( unnamed.L.m(""));
		
		// mkdir creates one level only and its result is ignored, so these directories are made
		// only if base already exists.
		File a = new File(base, unnamed.L.m("")); a.mkdir();
		File b = new File(base, unnamed.L.m("")); b.mkdir();
		File c = new File(base, unnamed.L.m(""));c.mkdir();
		
		SpecParser parser=new SpecParser();
		PatternFilenameFilter filter;
		
		filter = parser.parseSpec(unnamed.L.m(""), 3);
		assertFalse( filter.accept(base, unnamed.L.m("")));
		assertTrue( filter.accept(base, unnamed.L.m("")));
		assertTrue( filter.accept(base, unnamed.L.m("")));
		assertFalse( filter.accept(base, unnamed.L.m("")));
		
		filter =parser.parseSpec(unnamed.L.m(""), 3);
		assertTrue( filter.accept(base, unnamed.L.m("") ));
		assertFalse( filter.accept(base, unnamed.L.m("")));
		assertFalse( filter.accept(base, unnamed.L.m("")));
		assertTrue( filter.accept(base, unnamed.L.m("")));
		
		filter =parser.parseSpec(unnamed.L.m(""), 3);
		assertTrue( filter.accept(base, unnamed.L.m("")));
		assertTrue( !filter.accept(base, unnamed.L.m("")) );
		assertTrue( filter.accept(base, unnamed.L.m("")));
		assertTrue( !filter.accept(base, unnamed.L.m("")));
		assertTrue( !filter.accept(base, unnamed.L.m("")));
		assertTrue( !filter.accept(base, unnamed.L.m("")));
		assertTrue( filter.accept( base, unnamed.L.m("")));
		assertTrue( filter.accept( base, unnamed.L.m("")));
		// The parent here is b, not base, so the same filter is checked under a different
		// directory.
		assertTrue( filter.accept( b, unnamed.L.m("")));
		
		
		filter =parser.parseSpec(unnamed.L.m(""), 2);
		assertTrue( !filter.accept( base, unnamed.L.m("")));
		assertTrue( filter.accept( base, unnamed.L.m("")));
		assertTrue( !filter.accept( base, unnamed.L.m("")));
		assertTrue( !filter.accept( base, unnamed.L.m("")));
		assertTrue( filter.accept( base, unnamed.L.m("")));
		assertTrue( filter.accept( a, ""));
		
		filter =parser.parseSpec(unnamed.L.m(""), 3);
		assertTrue( filter.accept( base, unnamed.L.m("")));
		assertTrue( !filter.accept( base, unnamed.L.m("")));
		assertTrue( !filter.accept( base, unnamed.L.m("")));

		// The parser is reused across specs; this filter is built and used once inline.
		assertFalse( parser.parseSpec(unnamed.L.m(""), 2).accept(base, unnamed.L.m("")));

		
		// Only the three subdirectories are removed; base itself is left before being reassigned.
		FileUtils.deleteRecursive(a); FileUtils.deleteRecursive(b);FileUtils.deleteRecursive(c);
		
		base=new File(unnamed.L.m(""));
		// mkdirs, unlike mkdir, also creates any missing parent directories.
		new File(unnamed.L.m("")).mkdirs();
		new File(unnamed.L.m("")).mkdirs();
		new File(unnamed.L.m("")).mkdirs();
		
		filter=parser.parseSpec(unnamed.L.m(""), 2);
		assertFalse( filter.accept(base, unnamed.L.m("") ));
		assertFalse( filter.accept(base, unnamed.L.m("") ));
		assertTrue( filter.accept(base, unnamed.L.m("") ));
		
		// parse takes only the spec, without the integer parseSpec is given.
		filter=parser.parse(unnamed.L.m("") );
		assertFalse( filter.accept(base, unnamed.L.m("") ));
		assertTrue( filter.accept(base, unnamed.L.m("") ));
		assertTrue( filter.accept(base, unnamed.L.m("") ));

		filter=parser.parseSpec(unnamed.L.m(""), 1);
		assertFalse( filter.accept(base, unnamed.L.m("") ));
		assertTrue( filter.accept(base, unnamed.L.m("") ));
		
	}
	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

}
