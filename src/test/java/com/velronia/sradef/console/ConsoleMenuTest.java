package com.velronia.sradef.console;

import static org.junit.Assert.fail;

import org.junit.Test;

public class ConsoleMenuTest {

	/**
	 * The menu works on the user manager, which loads the server settings; they read the base
	 * directory from a system property whose hidden name is empty (a test run before may have
	 * set the user manager up already, so a later use is refused as NoClassDefFoundError).
	 */
	@Test
	public void menuStopsAtTheEmptyBaseDirPropertyName() {
		try {
			ConsoleMenu.main(new String[0]);
			fail();
		} catch (ExceptionInInitializerError | NoClassDefFoundError expected) {
		}
	}
}
