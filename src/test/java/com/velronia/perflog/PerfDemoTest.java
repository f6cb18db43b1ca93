package com.velronia.perflog;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class PerfDemoTest {

	/** The demo's first call initialises PerfLog, which reads a system property whose hidden name is empty. */
	@Test
	public void demoStopsAtPerfLogsEmptyPropertyName() {
		try {
			PerfDemo.main(new String[0]);
			fail();
		} catch (ExceptionInInitializerError e) {
			assertTrue(e.getCause() instanceof IllegalArgumentException);
		} catch (NoClassDefFoundError e) {
			// PerfLog failed to initialise in an earlier test of this run
		}
	}
}
