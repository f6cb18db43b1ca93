package com.velronia.wefmanager.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class AppRunnerTest {

	/**
	 * The runner starts the server through sradef.Launcher, which first prepares its folders below a
	 * directory read from a system property whose hidden name is empty: the start stops there, before
	 * the keep-alive loop.
	 */
	@Test
	public void startStopsAtTheEmptyHomePropertyName() {
		try {
			AppRunner.main(new String[0]);
			fail("the application started");
		} catch (IllegalArgumentException expected) {
			assertEquals("com.velronia.sradef.Launcher", expected.getStackTrace()[2].getClassName());
		}
	}
}
