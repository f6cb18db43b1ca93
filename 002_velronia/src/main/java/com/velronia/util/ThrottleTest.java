/*
 * Times `BandwidthThrottle.throttleVerbose` with start times set in the past. Each block moves the
 * start back by a delay, runs the throttle for some iterations at a 5242880 bytes-per-second cap,
 * and asserts that the call came back within 400 ms beyond that delay. Later blocks lower the
 * iteration count and widen the allowed margin by a growing `recordReadSize`. The method name does
 * not start with "test", so JUnit 3 does not run it by itself.
 */
package com.velronia.util;

import junit.framework.TestCase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import strings.StringDecoder;

public class ThrottleTest extends TestCase {

	protected void setUp() throws Exception {
		super.setUp();
	}

	public void timeThrottle() {
		
		// The root logger is set to DEBUG so that any debug output from `throttleVerbose` is
		// printed.
		Logger root = Logger.getLogger("");
		if (root != null) {
			root.setLevel(Level.DEBUG);
			root.setAdditivity(true);
		}

		long maxBps = 5242880;
		long threshold = 400; 
		
		/*
		 * Test for verbose throttling with big base: Set the starting time as 700 ms ago
		 */
		long delay = 700;
		long zero = 0;
		int iterations = 1000000;
		long startTime = System.currentTimeMillis() - delay;
		BandwidthThrottle.throttleVerbose(iterations, maxBps, startTime);
		long now = System.currentTimeMillis();
		// `diff` is the time the call took: time since the backdated start minus the delay. For
		// example, a call taking 150 ms gives 850 - 700 = 150, which is under 400.
		long diff = Math.abs(now - startTime) - delay;
		assertTrue(StringDecoder.decode("") + diff, diff < threshold);

		/*
		 * Test for verbose throttling with big base: Set the starting time as 700 seconds ago
		 */
		delay = 700000;
		zero = 0;
		iterations = 1000000;
		startTime = System.currentTimeMillis() - delay;
		// With a start 700 seconds in the past, the call must still come back within the 400 ms
		// margin.
		BandwidthThrottle.throttleVerbose(iterations, maxBps, startTime);
		now = System.currentTimeMillis();
		diff = Math.abs(now - startTime) - delay;
		assertTrue(StringDecoder.decode("") + diff, diff < threshold);
		
		/*
		 * Test for verbose throttling with small base: Set the starting time as 200 ms ago
		 */
		delay = 200;
		zero = 0;
		iterations = 1000000;
		startTime = System.currentTimeMillis() - delay;
		BandwidthThrottle.throttleVerbose(iterations, maxBps, startTime);
		now = System.currentTimeMillis();
		diff = Math.abs(now - startTime) - delay;
		assertTrue(StringDecoder.decode("") + diff, diff < threshold);

		zero = 0;
		iterations = 100000;
		startTime = System.currentTimeMillis() - delay;
		BandwidthThrottle.throttleVerbose(iterations, maxBps, startTime);
		now = System.currentTimeMillis();
		diff = Math.abs(now - startTime) - delay;
		assertTrue(StringDecoder.decode("") + diff, diff < threshold);
		
		// From here the margin is `threshold` plus `recordReadSize`, for example 400 + 512 = 912
		// ms; `recordReadSize` only widens the margin and is never passed to the throttle.
		long recordReadSize = 512;
		iterations = 10000;
		startTime = System.currentTimeMillis() - delay;
		BandwidthThrottle.throttleVerbose(iterations, maxBps, startTime);
		now = System.currentTimeMillis();
		diff = Math.abs(now - startTime) - delay;
		assertTrue(StringDecoder.decode("") + diff, diff < threshold + recordReadSize);

		recordReadSize = 1024;
		iterations = 5000;
		startTime = System.currentTimeMillis() - delay;
		BandwidthThrottle.throttleVerbose(iterations, maxBps, startTime);
		now = System.currentTimeMillis();
		diff = Math.abs(now - startTime) - delay;
		assertTrue(StringDecoder.decode("") + diff, diff < threshold + recordReadSize);

		recordReadSize = 10240;
		iterations = 500;
		startTime = System.currentTimeMillis() - delay;
		BandwidthThrottle.throttleVerbose(iterations, maxBps, startTime);
		now = System.currentTimeMillis();
		diff = Math.abs(now - startTime) - delay;
		assertTrue(StringDecoder.decode("") + diff, diff < threshold + recordReadSize);

		// The last block allows 400 + 51200 ms for 100 iterations.
		recordReadSize = 51200;
		iterations = 100;
		startTime = System.currentTimeMillis() - delay;
		BandwidthThrottle.throttleVerbose(iterations, maxBps, startTime);
		now = System.currentTimeMillis();
		diff = Math.abs(now - startTime) - delay;
		assertTrue(StringDecoder.decode("") + diff, diff < threshold + recordReadSize);
	}
	
	protected void tearDown() throws Exception {
		super.tearDown();
	}

}
