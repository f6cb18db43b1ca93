/*
 * Stress test that races membership checks and inserts on a shared LinkedQueue against threads
 * that drain it. testCache seeds the queue, starts an immediate drain, then starts two checker
 * threads. Each checker walks 10000 random 10-character strings, adds any string the queue does
 * not report as present, and counts it in failures. Further PollTask drains fire at fixed delays
 * up to 60 s, while a logger thread prints the queue size and failure count every 1.5 s.
 */
package com.velronia.util;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class CacheConcurrencyTest extends TestCase {

	/**
	 * Incremented by both checker threads and read by the logger thread.
	 */
	int failures = 0;

	/**
	 * Any Throwable from contains is printed and reported as false, so the checker treats the item
	 * as missing and adds it.
	 */
	private boolean check (LinkedQueue<String> queue, String s) {
		try {
			return queue.contains(s);
		} catch (Throwable t) {
			System.err.println (StringDecoder.decode("") + t.getClass().getName() + StringDecoder.decode("") + t.getMessage());
			t.printStackTrace();
		}
		return false;
	}

	private void runConcurrentChecks (final LinkedQueue<String> queue, final List<String> items) {

		Runnable task1 = new Runnable () {
			@Override
			public void run() {
				for (String item : items) {
					// A missing item waits 15 ms before being added, which widens the window in
					// which the drain threads run against the inserts.
					if (check (queue, item)==false) {
						FileUtils.sleep(15);
						queue.add(item);
						failures ++;
					}
				}	
			}
		};
		new Thread(task1).start();
	}

	private List<String> randomStrings (int num) {
		List<String> items = new ArrayList<String> ();
		for (int i=0;i<num; i++) {
			items.add(FileUtils.randomString(10));
		}
		return items;
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}	

	private void logSizes (final LinkedQueue<String> queue) {
		Runnable task1 = new Runnable () {
			@Override
			public void run() {

				// 130 rounds of 1500 ms keep logging for about 195 s, well past the last drain at
				// 60 s.
				for (int i=0; i<130; i++) {
					FileUtils.sleep(1500);
					System.out.println (i + StringDecoder.decode("") + queue.size() + StringDecoder.decode("") + failures);
				}	
			}
		};
		new Thread(task1).start();
	}

	public void testCache() {

		///Initialize the queue with items to check.
		LinkedQueue<String> queue  = new  LinkedQueue<String> ();
		queue.add(StringDecoder.decode(""));
		queue.add(StringDecoder.decode(""));

		//Empty the queue right away.
		startWorker(queue, 0);

		//Create 10000 new items per list to check against
		List<String> items  = randomStrings (10000);
		List<String> items2 = randomStrings (10000);

		runConcurrentChecks (queue, items);
		runConcurrentChecks (queue, items2);

		//Empty the queue again after each of these delays
		startWorker(queue, 5000);
		// With the drain just before this one, the queue is emptied at 5 s and then every 5 s from
		// 15 s to 60 s, each PollTask sleeping its delay on its own thread.
		startWorker(queue, 15000);
		startWorker(queue, 20000);
		startWorker(queue, 25000);
		startWorker(queue, 30000);
		startWorker(queue, 35000);
		startWorker(queue, 40000);
		startWorker(queue, 45000);
		startWorker(queue, 50000);
		startWorker(queue, 55000);
		startWorker(queue, 60000);

		logSizes (queue);

		FileUtils.pause();
	}

	private void startWorker (final LinkedQueue queue, int delay) {
		PollTask task =  new  PollTask (this, delay, queue);
		new Thread (task).start();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
