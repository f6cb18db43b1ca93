package com.velronia.tools.scraper;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class PageScraperTest {

	/** The URL list and its end marker are hidden (empty) strings: the first URL read is the end marker. */
	@Test
	public void scrapeEndsAtTheEndMarker() {
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b));
		try {
			PageScraper.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("", b.toString());
	}
}
