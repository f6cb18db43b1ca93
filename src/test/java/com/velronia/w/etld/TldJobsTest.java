package com.velronia.w.etld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.velronia.JobProcess;

public class TldJobsTest {

	/** The suffix list's URL and charset are hidden strings: the empty charset name is refused. */
	@Test
	public void tldIndexBuilderStopsAtTheEmptyCharsetName() throws Exception {
		JobProcess run = JobProcess.run(TldIndexBuilder.class);
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.contains("IllegalCharsetNameException"));
	}

	@Test
	public void tldResolverWithoutHostPrintsUsage() throws Exception {
		JobProcess run = JobProcess.run(TldResolver.class);
		assertEquals(0, run.exitCode);
		assertEquals("", run.output.trim());
	}

	/** Its rule file is made by TldIndexBuilder; while it is missing, the report of that stops at the log's empty setting name. */
	@Test
	public void tldResolverStopsWhenItsRulesAreMissing() throws Exception {
		JobProcess run = JobProcess.run(TldResolver.class, "www.example.co.uk");
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.contains("TldResolver.loadRules"));
	}
}
