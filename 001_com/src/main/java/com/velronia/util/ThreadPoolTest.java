/*
 * Submits 50 task states to a ThrottledExecutor with five threads and waits for it to go idle,
 * acting as the executor's result callback. onResult prints each task before and after a random
 * sleep drawn from FileUtils2.randomInt(1000, 5000). It also checks that the number in the thread
 * name after its first character equals the task's priority.
 */
package com.velronia.util;

import com.velronia.callbacks.ResultCallback;
import com.velronia.errors.ConfigException;

import junit.framework.TestCase;
import unnamed.StringDecoder;

/**
 * 
 *	Tests the functionality of thread pool class
 *
 */
public class ThreadPoolTest extends TestCase implements ResultCallback {

	private ThrottledExecutor pool;
	
	/**
	 * Task state that remembers when it was created
	 */
	private static class TimedTaskState extends TaskState {
		private long createdAt;
	}
	
	public void testThreads() {
		int count = 50;
		
		try {
			int threadCount = 5;
			pool = new ThrottledExecutor(this, threadCount);

		} catch (ConfigException ex) {
			ex.printStackTrace();
			return;
		}
		
		for (int i = 0; i< count; i++) {
			
			final TimedTaskState state = new TimedTaskState();
			// createdAt is stamped before submission, so the printed value shows when each task
			// was queued.
			state.createdAt = System.currentTimeMillis();
			
			pool.execute(state);
		}
		
		System.out.println(StringDecoder.decode(""));			
		pool.awaitIdle(-1L);
		
		System.out.println(StringDecoder.decode(""));
	}

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	@Override
	public void onResult(final TaskState state) {

		// The cast holds because this test submits only TimedTaskState objects.
		System.out.println((new StringBuilder(StringDecoder.decode(""))).append(Thread.currentThread().getName()).append(StringDecoder.decode("")).
				append(pool.getFile()).append(StringDecoder.decode("")).append(state.priority).
				append(StringDecoder.decode("")).append(((TimedTaskState) state).createdAt).
				append(StringDecoder.decode("")).toString());
		
		try {
			int i = Integer.parseInt(Thread.currentThread().getName().substring(1));
			assertEquals(i, state.priority);
			
			Thread.sleep(FileUtils2.randomInt(1000, 5000));
		} catch (InterruptedException ex) {
		}

		System.out.println((new StringBuilder(StringDecoder.decode(""))).append(Thread.currentThread().getName()).append(StringDecoder.decode("")).
				append(pool.getFile()).append(StringDecoder.decode("")).append(state.priority).
				append(StringDecoder.decode("")).append(((TimedTaskState) state).createdAt).
				append(StringDecoder.decode("")).toString());
	}
}
