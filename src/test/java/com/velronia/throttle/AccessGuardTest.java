package com.velronia.throttle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.velronia.Printed;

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
		assertTrue(Printed.out(() -> AccessGuard.main(new String[] { "not-an-address" })).trim().isEmpty());
	}
}
