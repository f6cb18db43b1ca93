package com.velronia.wefmanager.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.velronia.Printed;

public class UploadTesterTest {

	/**
	 * The tool's service URL, credentials, token and file are hidden strings, so all empty: the
	 * client refuses the empty service URL and the tool stops after printing its (empty) message.
	 */
	@Test
	public void stopsAtTheEmptyServiceUrl() {
		String[] lines = Printed.out(() -> UploadTester.main(new String[0])).split("\\R", -1);
		assertEquals(3, lines.length);
		assertTrue(lines[0].startsWith("[B@"));
		assertEquals("", lines[1]);
	}

	@Test
	public void initializeChecksUrlAndToken() {
		List<String> errors = new ArrayList<String>();
		assertEquals(0, new FileFinder().initialize("http://127.0.0.1:1/service", "", "0a1B", errors));
		assertTrue(errors.isEmpty());

		assertEquals(1, new FileFinder().initialize("http://127.0.0.1:1/service", "", "abc", errors));
		assertEquals(1, errors.size());

		assertEquals(1, new FileFinder().initialize("no url", "", "", errors));
		assertEquals(2, errors.size());
	}

	/** Without a usable local file nothing is sent. */
	@Test
	public void lookupWithoutLocalFileFails() {
		FileFinder finder = new FileFinder();
		finder.initialize("http://127.0.0.1:1/service", "", "", new ArrayList<String>());
		finder.setPath("/nonexistent/file.bin");
		assertEquals(1, finder.lookup("folder", "name", false));
	}
}
