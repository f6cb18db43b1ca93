/*
 * Checks that PersistentHashtable with type 1 keeps Integer values across a flush and a reload
 * from the same file. It also checks that a table built with a null file starts empty.
 */
package com.velronia.cache.store;

import java.io.File;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class FileCacheTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testPersistence() {
		File testFile = new File( StringDecoder.decode(""), StringDecoder.decode("") ) ;
		try {
			// Deleting the file first keeps data from an earlier run from being loaded into the
			// first table.
			testFile.delete() ;
			PersistentHashtable t = new PersistentHashtable(testFile, 1) ;
			t.put(StringDecoder.decode(""), 
					333 ) ;
			t.put( StringDecoder.decode(""), 444 ) ;
			t.put( StringDecoder.decode(""), 55555 ) ;
			t.flush(); 
	
			// A fresh instance reads only what flush wrote, so these checks exercise load() rather
			// than the in-memory table.
			t = new PersistentHashtable(testFile, 1) ;
			if( t.get(StringDecoder.decode("")) instanceof Integer == false ) {
				fail( StringDecoder.decode("") ) ;
			}
			assertEquals( ((Integer) t.get(StringDecoder.decode(""))).toString(), StringDecoder.decode("") ) ;
			assertEquals( ((Integer) t.get(StringDecoder.decode(""))).toString(), StringDecoder.decode("") ) ;
			assertEquals( ((Integer) t.get(StringDecoder.decode(""))).toString(), StringDecoder.decode("") ) ;
			
			t = new PersistentHashtable(null, 1) ;
			assertNull( t.get( StringDecoder.decode("")) ) ;
		} catch (Exception e) {
			e.printStackTrace() ;
		}
	}
}
