package com.velronia.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class BlockManagerTest {

	@Test
	public void notAnAddressIsRefusedBeforeAnyCheck() {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured));
		try {
			BlockManager.main(new String[] { "not-an-address" });
		} finally {
			System.setOut(out);
		}
		assertEquals("", captured.toString().trim());
	}

	/** The remote check first reads a switch from a system property whose hidden name is empty. */
	@Test
	public void checkStopsAtTheEmptySwitchPropertyName() {
		try {
			BlockManager.main(new String[] { "127.0.0.1" });
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
