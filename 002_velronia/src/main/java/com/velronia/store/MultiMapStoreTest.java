/*
 * Exercises MultiMapStore parsing, merging, saving and reloading. testMerge builds two stores from
 * strings and checks key and value counts before and after merging. testSaveAndReload loads a
 * file-backed store, saves it twice, and checks that reloads keep the key count.
 */
package com.velronia.store;

import com.velronia.util.FileUtils2;
import com.velronia.fileops.FileInspector;
import com.velronia.core.exceptions.CheckedWrapperException;

import unnamed.StringDecoder;

import java.io.File;

import junit.framework.TestCase;

public class MultiMapStoreTest extends TestCase {

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testMerge (){
		String f1 = StringDecoder.decode("") ; 
		String f2 = StringDecoder.decode("") ; 

		try {
			// A null checker skips validation, and false flags lower-case keys and values while
			// parsing.
			MultiMapStore ss1 = new MultiMapStore (f1, null, false, false );
			MultiMapStore ss2 = new MultiMapStore(f2, null, false, false) ; 
			
			assertEquals(1, ss1.keyCount()); 
			assertEquals( 2 , ss2.keyCount()); 
		
			assertEquals( 2 , ss1.getValueSet(StringDecoder.decode("")).size()); 
			// A missing key yields an empty set, not null.
			assertEquals(0, ss1.getValueSet(StringDecoder.decode("")).size()); 

			ss1.mergeFrom(ss2);
			
			assertEquals(2, ss1.keyCount());
			assertEquals( 3 , ss1.getValueSet(StringDecoder.decode("")).size()); 
			assertEquals(2, ss1.getValueSet(StringDecoder.decode("")).size()); 
			
		} catch (Throwable e) {
			fail(e.getMessage());
		}
	}

	public void testSaveAndReload () {
		String dir = StringDecoder.decode("") ; 
		String file = StringDecoder.decode("") ;
		
		File f = new File ( dir, file) ;
				

		 try {
			FileUtils2.deleteQuietly ( StringDecoder.decode(""));
			 MultiMapStore store = new MultiMapStore (f);
			int count = -1 ;
			 // Fails when the file is missing, because the store then loads empty.
			 assertTrue((count = store.keyCount ()) > 0 ) ; 
			 System.out.println (StringDecoder.decode("") + count );
			 
			 FileUtils2.deleteQuietly(StringDecoder.decode("")); 
			 for ( String v : store.getValues(StringDecoder.decode("")) )
				 System.out.println( v); 
			 
			 store.save ();
			 
			 System.out.println (StringDecoder.decode("")) ; 

			 // Changes a system property read by save before saving again.
			 System.setProperty(StringDecoder.decode(""), StringDecoder.decode(""));
			 store.save ();
			 
			 MultiMapStore ms = new MultiMapStore(f); 
			 assertEquals( count , ms.keyCount() ); 
			 
			 File bakFile = ms.backupOf (f)	;
			 // A backup no larger than the file leaves restoreFromBackup idle, so the count must
			 // stay the same.
			 FileInspector.selectImplementation ().copyFile ( f, bakFile ) ;
			 
			 ms = new MultiMapStore(f); 
			 assertEquals( count , ms.keyCount() ); 
			 
		} catch (CheckedWrapperException e) {
			fail (e.getMessage());
		}
	}
}
