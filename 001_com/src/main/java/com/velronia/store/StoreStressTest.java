/*
 * StoreStressTest is a stress test of JournalStore. setUp deletes two files, then opens a fresh
 * store with a DefaultRecordFactory. The test puts 5000 records, flushes, checks the store and
 * index sizes, removes two entries and compacts. tearDown closes the store after each test.
 */
package com.velronia.store;

import com.velronia.errors.AppException;
import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.IOException;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class StoreStressTest extends TestCase {
	private JournalStore store = null;
	@Override
	protected void setUp() throws Exception {
		super.setUp();

		// Both files are deleted before the store is built, so each run starts without earlier
		// data.
		File file = new File( StringDecoder.decode( "" ));
		if( file.exists() ){
			file.delete();
		}
		
		file = new File( StringDecoder.decode( "" ));
		if( file.exists() ){
			file.delete();
		}
		store = new JournalStore( StringDecoder.decode( "" ), StringDecoder.decode( "" ), new DefaultRecordFactory());
		
		
	}

	public void testCachePerformance(){
		int TOTAL_RECS = 5000;
		
		long startTime = System.currentTimeMillis();
		for( int i = 0; i < TOTAL_RECS; i++ ){
			
		    // Keys are i * 2, that is, the even numbers 0 to 9998; the last argument is a random
		    // int from FileUtils2.randomInt(5000, 1000000).
		    StoreRecord rec = new StoreRecord( 
		    		i * 2,
					StringDecoder.decode( "" ),
					FileUtils2.randomString( 30 ), 
					FileUtils2.randomInt( 5000, 1000000 ));
		    
		    try{
		    	store.put( rec, true );
		    }catch( IOException e ){
				// fail throws, so the first failed put ends the test instead of continuing the
				// loop.
				fail( e.getMessage() );
		    }
		}
		System.out.println( new StringBuilder( StringDecoder.decode( "" )).append( TOTAL_RECS ).append( StringDecoder.decode( "" ) ).append( (System.currentTimeMillis() - startTime )).append( "" ).toString());
		
		// Time to flush
		try{
			System.out.println( StringDecoder.decode( "" ));
			store.flush();
			assertEquals( StringDecoder.decode( "" ), TOTAL_RECS, store.size() );
			
			System.out.println( StringDecoder.decode( "" ));
			SortedIntList index = store.getIndex( false );
			assertEquals( StringDecoder.decode( "" ), TOTAL_RECS, index.size() );
			
			System.out.println( StringDecoder.decode( "" ));
			store.remove( 5 );
			store.remove( 6 );
			
			index = store.getIndex( false );
			System.out.println( new StringBuilder( StringDecoder.decode( "" )).append( index.size() ).toString());
			// The test expects removals to leave size() at 5000 until compaction runs.
			assertEquals( StringDecoder.decode( "" ), TOTAL_RECS, store.size() );
			
			// Check compaction
			startTime = System.currentTimeMillis();
			store.compact();
			System.out.println( new StringBuilder( StringDecoder.decode( "" )).append(System.currentTimeMillis() - startTime ).append( StringDecoder.decode( "" )).toString() );
			// After compaction the two removals are expected to show: 5000 - 2 = 4998.
			assertEquals( StringDecoder.decode( "" ), TOTAL_RECS - 2, store.size() );

		}catch( java.io.IOException e ){
			fail(e.getMessage());
		} catch( AppException e ){
			fail(e.getMessage());
		}
		
		
		
	}
	

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
		// The store is built anew in each setUp, so it is closed after every test.
		store.close();
	}
}
