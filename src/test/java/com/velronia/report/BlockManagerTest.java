package com.velronia.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.velronia.Printed;

public class BlockManagerTest {

	@Test
	public void notAnAddressIsRefusedBeforeAnyCheck() {
		assertEquals("", Printed.out(() -> BlockManager.main(new String[] { "not-an-address" })).trim());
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
