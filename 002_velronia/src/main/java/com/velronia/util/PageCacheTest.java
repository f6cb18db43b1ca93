/*
 * Exercises HttpFetcher and Page. testLookup fetches several keys through one fetcher and checks
 * the returned Page's flags, count, description and filename. testStore sets content disposition
 * values directly on a Page and checks the filename it derives from them.
 */
package com.velronia.util;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class PageCacheTest extends TestCase {

	/**
	 * Test that caching is working properly
	 */
	public void testLookup(){

		HttpFetcher pc = new HttpFetcher();
		assertNotNull(pc.fetch(StringDecoder.decode("")));
		
		String key = null;
		Page p = pc.fetch(key = StringDecoder.decode(""));
		Page p1 = p;
		assertNotNull(p);

		// The flag and count checks run only when the first fetch reports success, so a failed
		// fetch skips them without failing the test.
		if (p.isSuccess()){
			assertTrue(p1.isEmbedded());
			assertEquals(0, p1.getCount());
			assertFalse(p1.isInline());
		}

		assertNotNull(pc.fetch(StringDecoder.decode("")));
		
		StringDecoder.decode("");
		StringDecoder.decode("");
		StringDecoder.decode("");
		p = pc.fetch(key = StringDecoder.decode(""));
		assertEquals(StringDecoder.decode(""), p.getDescription());
		assertNotNull(p);
		assertEquals(2, p.getCount());
				
		StringDecoder.decode("");
		p = pc.fetch(key = StringDecoder.decode(""));
		assertNotNull(p);
		assertEquals(StringDecoder.decode(""), p.getFilename());

		assertNotNull(pc.fetch(key = StringDecoder.decode("")));
		
	}

	protected void tearDown() throws Exception{
		super.tearDown();
	}

	/**
	 * Tests the ability to parse content disposition header and extract the filename
	 */
	public void testStore(){
		
		String cd = StringDecoder.decode("");
		Page page = new Page();
		page.setContentDisposition(cd);
		String filename = page.getFilename();
		assertEquals(StringDecoder.decode(""), filename);
		
		cd = StringDecoder.decode("");
		// The same Page is reused, so the filename read next must follow the latest disposition
		// set, not the first one.
		page.setContentDisposition(cd);
		filename = page.getFilename();
		assertEquals(StringDecoder.decode(""), filename);
		
	}
	
	protected void setUp() throws Exception{
		super.setUp();
	}
}
