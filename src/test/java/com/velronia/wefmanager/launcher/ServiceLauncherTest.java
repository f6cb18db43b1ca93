package com.velronia.wefmanager.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ServiceLauncherTest {

	/**
	 * The service starts the server through SradefLauncher, which first prepares its folders below a
	 * directory read from a system property whose hidden name is empty: the start stops there, before
	 * the service loop.
	 */
	@Test
	public void startStopsAtTheEmptyHomePropertyName() {
		try {
			ServiceLauncher.main(new String[0]);
			fail("the service started");
		} catch (IllegalArgumentException expected) {
			assertEquals("com.velronia.sradef.SradefLauncher", expected.getStackTrace()[2].getClassName());
		}
	}
}
