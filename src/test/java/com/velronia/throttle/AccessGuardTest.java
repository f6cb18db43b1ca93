package com.velronia.throttle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class AccessGuardTest {

	@Test
	public void checkOfAnAddressStopsAtTheUnnamedSystemProperty() {
		try {
			AccessGuard.main(new String[] { "127.0.0.1" });
		} catch (IllegalArgumentException expected) {
			assertEquals("key can't be empty", expected.getMessage());
			return;
		}
		throw new AssertionError("the check ran past the unnamed property");
	}

	@Test
	public void invalidAddressIsRefusedBeforeAnyCheck() {
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b));
		try {
			AccessGuard.main(new String[] { "not-an-address" });
		} finally {
			System.setOut(out);
		}
		assertTrue(b.toString().trim().isEmpty());
	}
}
