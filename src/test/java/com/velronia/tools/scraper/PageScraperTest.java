package com.velronia.tools.scraper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.velronia.Printed;

public class PageScraperTest {

	/** The URL list and its end marker are hidden (empty) strings: the first URL read is the end marker. */
	@Test
	public void scrapeEndsAtTheEndMarker() {
		assertEquals("", Printed.out(() -> PageScraper.main(new String[0])));
	}
}
