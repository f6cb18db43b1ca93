package com.velronia.http2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.velronia.JobProcess;

public class UrlFetcherJobTest {

	/** Before it connects it reads the proxy settings under hidden names, which stops at an empty setting name. */
	@Test
	public void urlFetcherStopsBeforeConnecting() throws Exception {
		JobProcess run = JobProcess.run(UrlFetcher.class);
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.contains("UrlFetcher.applyProxyFromSystemProperties"));
		assertTrue(run.output, run.output.contains("key can't be empty"));
	}
}
