package com.velronia.sradef.util;

import static org.junit.Assert.fail;

import org.junit.Test;

public class UpdateCheckerTest {

	/**
	 * Building the request, the checker asks for the host name; the network helper reads its
	 * setting from a system property whose hidden name is empty and cannot be set up (a test run
	 * before may have set it up already, so a later use is refused as NoClassDefFoundError).
	 */
	@Test
	public void checkerStopsAtTheEmptyPropertyNameOfTheNetworkHelper() {
		try {
			UpdateChecker.main(new String[0]);
			fail();
		} catch (ExceptionInInitializerError | NoClassDefFoundError expected) {
		}
	}
}
