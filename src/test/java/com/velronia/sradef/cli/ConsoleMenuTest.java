package com.velronia.sradef.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ConsoleMenuTest {

	/**
	 * The menu works on the user manager, which loads the server configuration; that reads the
	 * installation directory from a system property whose hidden name is empty.
	 */
	@Test
	public void menuStopsAtTheEmptyInstallDirPropertyName() {
		try {
			ConsoleMenu.main(new String[0]);
			fail();
		} catch (ExceptionInInitializerError expected) {
			assertEquals(IllegalArgumentException.class, expected.getCause().getClass());
		}
	}
}
