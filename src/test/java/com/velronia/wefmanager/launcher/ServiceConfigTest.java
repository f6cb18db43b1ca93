package com.velronia.wefmanager.launcher;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ServiceConfigTest {

	/** Without a command the tool prints its (hidden, so empty) usage line and does nothing else. */
	@Test
	public void noCommandPrintsUsageOnly() {
		PrintStream saved = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			ServiceConfig.main(new String[0]);
		} finally {
			System.setOut(saved);
		}
		assertEquals(System.lineSeparator(), buffer.toString());
	}
}
