package com.velronia.sradef.util;

import static org.junit.Assert.fail;

import org.junit.Test;

public class BuildMonitorTest {

	/**
	 * Run with the (hidden, empty) console argument the monitor keeps its streams, waits, and then
	 * reads the build command from a system property whose hidden name is empty.
	 */
	@Test(timeout = 30000)
	public void monitorStopsAtTheEmptyCommandPropertyName() {
		try {
			BuildMonitor.main(new String[] { "" });
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
