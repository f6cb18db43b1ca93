package com.velronia.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.velronia.JobProcess;

public class ArchiveCleanerTest {

	/** The file filter asks PlatformInfo whether the system ignores case, by a hidden property name. */
	@Test
	public void cleanerStopsAtThePlatformsEmptyPropertyName() throws Exception {
		JobProcess run = JobProcess.run(ArchiveCleaner.class);
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.contains("key can't be empty"));
		assertTrue(run.output, run.output.contains("WildcardFileFilter.<clinit>"));
	}
}
