package com.velronia.storage.journal;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The list demos fill their lists, then log through PerfLog, which reads its
 * configuration from a system property whose hidden name is empty.
 */
public class IntListDemosTest {

	private static void assertStopsAtPerfLog(Runnable main) {
		try {
			main.run();
			fail();
		} catch (ExceptionInInitializerError | NoClassDefFoundError e) {
			assertTrue(e.getMessage() == null || e.getMessage().contains("PerfLog"));
		}
	}

	@Test
	public void intListDemoStopsAtPerfLog() {
		assertStopsAtPerfLog(() -> IntList.main(new String[0]));
	}

	@Test
	public void spillableIntListDemoStopsAtPerfLog() {
		assertStopsAtPerfLog(() -> SpillableIntList.main(new String[0]));
	}
}
