package com.velronia.wefmanager.launcher;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ConfigSettingsTest {

	/** Without a command the tool prints its (hidden, so empty) usage line and does nothing else. */
	@Test
	public void noCommandPrintsUsageOnly() {
		String out = runMain(new String[0]);
		assertEquals(System.lineSeparator(), out);
	}

	static String runMain(String[] args) {
		PrintStream saved = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			ConfigSettings.main(args);
		} finally {
			System.setOut(saved);
		}
		return buffer.toString();
	}
}
