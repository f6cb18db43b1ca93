package com.velronia.sradef;

import static org.junit.Assert.fail;

import org.junit.Test;

public class LauncherTest {

	/**
	 * Before the embedded server is set up the launcher prepares the data and licence folders
	 * below the home directory, which it reads from a system property whose hidden name is empty.
	 */
	@Test
	public void launcherStopsAtTheEmptyHomePropertyName() {
		try {
			Launcher.main(new String[0]);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
