/*
 * Sets up a test run: it sets a system property, initializes TempFileManager and starts deleting
 * old temp files in the background. The single test then writes 50 random characters to a new temp
 * file.
 */
package com.velronia.util;

import junit.framework.TestCase;

import unnamed.Strings;

public class ClientTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		System.setProperty(Strings.decode(""), Strings.decode(""));

		TempFileManager.getInstance().initialize(Strings.decode(""), -1);
		// The argument is 5 * 60 * 1000 = 300000, which is five minutes in milliseconds.
		TempFileManager.getInstance().deleteOldFilesAsync(5 * 60 * 1000);
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * This test has no assertion, so it passes unless the write throws.
	 */
	public void testRandomSend() {
		String data = FileUtils2.randomString(50);

		// Saving file
		FileUtils2.writeFile(TempFileManager.getInstance().createTempFileNamed(null), data.getBytes());

	}

}
