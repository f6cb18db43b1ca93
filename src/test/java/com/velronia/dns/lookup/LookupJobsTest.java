package com.velronia.dns.lookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.velronia.JobProcess;

/**
 * The dns.lookup command-line jobs; where a hidden setting name is needed the run stops at it.
 */
public class LookupJobsTest {

	@Test
	public void dnsLookupStopsAtTheLogsEmptySettingName() throws Exception {
		JobProcess run = JobProcess.run(DnsLookup.class);
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.contains("key can't be empty"));
	}

	@Test
	public void indexDumperStopsAtAnEmptySettingName() throws Exception {
		JobProcess run = JobProcess.run(IndexDumper.class);
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.contains("key can't be empty"));
	}

	@Test
	public void lookupCacheMainEnds() throws Exception {
		assertEquals(0, JobProcess.run(LookupCache.class).exitCode);
	}

	@Test
	public void providerListerListsTheSecurityProviders() throws Exception {
		JobProcess run = JobProcess.run(ProviderLister.class);
		assertEquals(0, run.exitCode);
		assertTrue(run.output, run.output.contains("SunJSSE"));
	}

	@Test
	public void smtpVerifierStopsAtAnEmptySettingName() throws Exception {
		JobProcess run = JobProcess.run(SmtpVerifier.class);
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.contains("SmtpVerifier.<init>"));
	}
}
