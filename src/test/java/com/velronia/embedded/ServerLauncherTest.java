package com.velronia.embedded;

import static org.junit.Assert.fail;

import org.junit.Test;

public class ServerLauncherTest {

	/**
	 * The launcher first reads the Tomcat base folder from a system property
	 * whose hidden name is empty, so the server never starts.
	 */
	@Test
	public void launcherStopsAtTheEmptyBaseFolderPropertyName() {
		try {
			ServerLauncher.main(new String[0]);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
