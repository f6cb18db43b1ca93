package com.velronia.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.velronia.JobProcess;

/**
 * The dns command-line jobs. Their settings are hidden strings, empty here: the runs stop where an
 * empty name is handed to System.getProperty.
 */
public class DnsJobsTest {

	@Test
	public void dnsResolverStopsAtTheLoggersEmptySettingName() throws Exception {
		JobProcess run = JobProcess.run(DnsResolver.class);
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.contains("key can't be empty"));
		assertTrue(run.output, run.output.contains("Logger2"));
	}

	@Test
	public void localDnsMainDoesNothing() throws Exception {
		JobProcess run = JobProcess.run(LocalDns.class);
		assertEquals(0, run.exitCode);
		assertEquals("", run.output);
	}

	@Test
	public void reportGeneratorStopsAtAnEmptySettingName() throws Exception {
		JobProcess run = JobProcess.run(ReportGenerator.class);
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.contains("key can't be empty"));
	}

	@Test
	public void smtpClientStopsAtAnEmptySettingName() throws Exception {
		JobProcess run = JobProcess.run(SmtpClient.class);
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.contains("key can't be empty"));
		assertTrue(run.output, run.output.contains("SmtpClient.<init>"));
	}
}
