/*
 * Starts seventeen threads that each store the same FileDownload into the shared SlotManager's
 * outgoing table and assert that no returned slot index repeats, then waits by calling
 * FileUtils2.sleep(20000) so the threads can run.
 */
package com.velronia.transfer;

import com.velronia.util.FileUtils2;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ConcurrentSlotTest {

	@After
	public void tearDown() throws Exception {
	}
	
	@Test
	public void testConcurrentStore() {
		final FileDownload download = new FileDownload(); 
		final HashSet seen = new HashSet();
		// Creates the shared instance before any thread starts, so the threads do not race on
		// getInstance's lazy creation.
		SlotManager.getInstance();
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				// storeOutgoing returns -2 only when disabled or when all slots are full; with 17
				// stores into 32767 slots, each call should get its own index.
				int at = SlotManager.getInstance().storeOutgoing(download);
				Assert.assertFalse(((Set) seen).contains(at));
				((Set) seen).add(at);
			}
		};
		
		new Thread(r).start();
		new Thread(r).start();
		new Thread(r).start();
		new Thread(r).start();
		new Thread(r).start();
		new Thread(r).start();
		new Thread(r).start();
		new Thread(r).start();
		new Thread(r).start();
		new Thread(r).start();
		new Thread(r).start();
		new Thread(r).start();
		new Thread(r).start();
		new Thread(r).start();
		new Thread(r).start();
		new Thread(r).start();
		new Thread(r).start();
		FileUtils2.sleep(20000);
	}

	@Before
	public void setUp() throws Exception {
	}
	

}
