package com.velronia.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.velronia.JobProcess;

/**
 * The list demos first print the platform (the Java version, the system's name), which PlatformInfo
 * reads from system properties whose hidden names are empty.
 */
public class IntListDemosTest {

	private static void assertStopsAtPlatformInfo(Class<?> main) throws Exception {
		JobProcess run = JobProcess.run(main);
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.contains("key can't be empty"));
		assertTrue(run.output, run.output.contains("at com.velronia.util.PlatformInfo."));
	}

	@Test
	public void sortedIntListDemoStopsAtPlatformInfo() throws Exception {
		assertStopsAtPlatformInfo(SortedIntList.class);
	}

	@Test
	public void spillIntListDemoStopsAtPlatformInfo() throws Exception {
		assertStopsAtPlatformInfo(SpillIntList.class);
	}
}
