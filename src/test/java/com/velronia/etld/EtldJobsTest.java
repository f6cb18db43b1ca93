package com.velronia.etld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.velronia.JobProcess;

public class EtldJobsTest {

	/** The list's URL and charset are hidden strings: the empty charset name is refused. */
	@Test
	public void effectiveTldBuilderStopsAtTheEmptyCharsetName() throws Exception {
		JobProcess run = JobProcess.run(EffectiveTldBuilder.class);
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.contains("IllegalCharsetNameException"));
	}

	/** Without a host name it only prints its (hidden, empty) usage line. */
	@Test
	public void publicSuffixListWithoutHostPrintsUsage() throws Exception {
		JobProcess run = JobProcess.run(PublicSuffixList.class);
		assertEquals(0, run.exitCode);
		assertEquals("", run.output.trim());
	}

	/** Its rule file is made by EffectiveTldBuilder; while it is missing, the report of that stops at the log's empty setting name. */
	@Test
	public void publicSuffixListStopsWhenItsRulesAreMissing() throws Exception {
		JobProcess run = JobProcess.run(PublicSuffixList.class, "www.example.co.uk");
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.contains("PublicSuffixList.loadRules"));
		assertTrue(run.output, run.output.contains("key can't be empty"));
	}
}
