/*
 * Sleeps delayMillis, then removes entries from the front of the shared queue until isEmpty
 * reports true; CacheConcurrencyTest starts one per drain time.
 */
package com.velronia.util;

class PollTask implements Runnable {

	final CacheConcurrencyTest test;
	private final int delayMillis;
	private final LinkedQueue queue;

	PollTask (CacheConcurrencyTest test, int delayMillis, LinkedQueue  queue) {
		this.test = test;
		this.delayMillis = delayMillis;
		this.queue = queue;
	}

	@Override
	public void run () {

		FileUtils.sleep(delayMillis);
		while (!queue.isEmpty()) {
			queue.removeFirst();
		}
	}

}
