package com.velronia.tools.scraper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.velronia.JobProcess;

public class PageScraperTest {

	/**
	 * The URLs are read from the console until the end marker (a hidden, empty string) or the end of the
	 * input; the URL read goes to fetchPage, which stops at its hidden charset name.
	 */
	@Test
	public void scrapeReadsUrlsUntilTheEndMarker() throws Exception {
		JobProcess run = JobProcess.runWithInput("page\n", PageScraper.class);
		assertEquals(0, run.exitCode);
		assertTrue(run.output, run.output.contains("PageScraper.fetchPage"));
	}
}
