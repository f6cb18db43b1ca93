/*
 * Checks that PageCache hands out distinct ids when many threads add entries at once. Seventeen
 * threads each call addToDisk with the same CacheEntry and assert that the returned id is not
 * already in a shared set before adding it. The main thread then pauses so the workers can finish
 * before the test method returns.
 */
package com.velronia.transfer2;

import com.velronia.util.FileUtils2;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ThreadSafetyTest {

	@After
	public void tearDown() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
	}

	@Test
	public void testUniqueIdsAcrossThreads() {
		// Every thread passes this one entry, so any difference between ids has to come from the
		// cache, not from the entry.
		final CacheEntry entry = new CacheEntry();
		final Set<Integer> ids = new HashSet<Integer>();
		// Touches the singleton on this thread, so its first creation happens here and not inside
		// the racing threads.
		PageCache.getInstance();
		
		Runnable r = new Runnable(){
			public void run() {
				int id = PageCache.getInstance().addToDisk( entry );
				Assert.assertFalse( ids.contains( id) );
				ids.add( id );
			}
		};
		
		new Thread( r ).start();
		new Thread( r ).start();
		new Thread( r ).start();
		new Thread( r ).start();
		new Thread( r ).start();
		new Thread( r ).start();
		new Thread( r ).start();
		new Thread( r ).start();
		new Thread( r ).start();
		new Thread( r ).start();
		new Thread( r ).start();
		new Thread( r ).start();
		new Thread( r ).start();
		new Thread( r ).start();
		new Thread( r ).start();
		new Thread( r ).start();
		new Thread( r ).start();
		
		FileUtils2.pause( 20000 );
		
	}
}
