package com.velronia.sradef.cache;

import static org.junit.Assert.fail;

import org.junit.Test;

public class BuildRunnerTest {

	/**
	 * Run with the (hidden, empty) console argument the runner keeps its streams, waits, and then
	 * asks for the build process command from a system property whose hidden name is empty.
	 */
	@Test(timeout = 30000)
	public void runnerStopsAtTheEmptyCommandPropertyName() {
		try {
			BuildRunner.main(new String[] { "" });
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
