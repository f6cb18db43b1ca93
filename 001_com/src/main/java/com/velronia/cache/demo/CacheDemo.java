/*
 * Runs an interactive console loop over the shared SingletonPool until the user types the exit
 * command. Another command prints the pool's entry count, in-use count and the entries returned by
 * findIdleSince(60000L), sorted, each with its formatted timestamp. Any other input is read as a
 * count of stress tests to run. Each stress test acquires a PoolWorker, gives it a handler that
 * sleeps for a random time, sets a null payload and interrupts the worker.
 */
package com.velronia.cache.demo;

import com.velronia.util.FileUtils2;

import java.util.Collections;
import java.util.List;

import unnamed.StringDecoder;

public class CacheDemo {
	public static void main(String[] args) {
		new CacheDemo().runCommands();
		// System.exit stops the JVM even if pool or worker threads are still running once the
		// command loop has returned.
		System.exit(0);
	}

	/**
	 * This runs inside the handler, so an ArithmeticException thrown below leaves handle() and
	 * reaches the worker's own code.
	 */
	private void pauseRandomly() {
		try {
			Thread.sleep( FileUtils2.randomInt(20, 5000) ) ;
		} catch (InterruptedException e) {
		}
		int i = FileUtils2.randomInt(2, 1000);
		int t = 1/(i%10) ; // throws an ArithmeticException when i is a multiple of 10
	}
	
	public void runStressTest() {
		// PoolWorker uses this new interface we defined
		PayloadHandler execute = new PayloadHandler() {
			@Override
			public void handle(Object o) {
				pauseRandomly();
			}
		};
		
		// Get an instance of the SingletonPool
		SingletonPool pool = SingletonPool.getInstance();
		// Each failed pool or worker lookup prints a message and ends only this one test, so the
		// loop in runCommands goes on to the next iteration.
		if( pool == null ) {
			System.out.println( StringDecoder.decode("") );
			return;
		}

		// Get an instance of the PoolWorker
		PoolWorker worker = (PoolWorker)pool.acquire();
		if( worker == null ) {
			System.out.println( StringDecoder.decode("") );
			return;
		}

		// Assign the execute object we defined
		worker.setHandler(execute);
		
		// Assign some payload
		worker.setPayload(null) ;
		
		// Run this code!
		worker.interrupt();
	}
	private void runCommands() {
		while (true) {
			String s = FileUtils2.prompt(StringDecoder.decode(""), StringDecoder.decode(""));
			if (s.equals(StringDecoder.decode(""))) {
				return;
			}
			else if( s.equals(StringDecoder.decode("") ) ){
				System.out.println( new StringBuilder(StringDecoder.decode("")).append(SingletonPool.getInstance().getEntryCount()).toString() ) ;
				System.out.println( new StringBuilder(StringDecoder.decode("")).append(SingletonPool.getInstance().countInUse()).toString() ) ;
				List<PoolEntry> entries = SingletonPool.getInstance().findIdleSince(60000L)  ;
				// Sorting needs PoolEntry to be Comparable; the order is whatever its compareTo
				// defines.
				Collections.sort(entries) ;
				for( int i=0; i<entries.size(); i++ ) {
					PoolEntry entry = entries.get(i) ;
					System.out.println( new StringBuilder(StringDecoder.decode("")).append(FileUtils2.formatTimestamp(entry.timestamp)).append(StringDecoder.decode("")).append(entry.toString()).toString() ) ;
				}
			}
			else {
				try {
					// A count of zero or less runs no tests; input that is not an integer prints a
					// message and prompts again.
					int count = Integer.parseInt(s) ;
					for( int i=0; i<count; i++ ) {		
						runStressTest() ;
					}
				} catch (NumberFormatException e) {
					System.out.println( StringDecoder.decode("") ) ;
				}
			}
		}
	}
}
