package com.velronia.sradef.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class ConsoleMenuTest {

	/**
	 * The user menu opens the user manager, whose server configuration reads the installation
	 * directory from a system property whose hidden name is empty: the menu stops there.
	 */
	@Test
	public void menuStopsAtTheEmptyInstallDirPropertyName() {
		InputStream in = System.in;
		System.setIn(new ByteArrayInputStream("x\n\n".getBytes()));
		try {
			ConsoleMenu.main(new String[0]);
			fail();
		} catch (ExceptionInInitializerError expected) {
			assertEquals(IllegalArgumentException.class, expected.getCause().getClass());
		} finally {
			System.setIn(in);
		}
	}
}
