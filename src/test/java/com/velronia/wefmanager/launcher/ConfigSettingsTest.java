package com.velronia.wefmanager.launcher;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.velronia.Printed;

public class ConfigSettingsTest {

	/** Without a command the tool prints its (hidden, so empty) usage line and does nothing else. */
	@Test
	public void noCommandPrintsUsageOnly() {
		assertEquals(System.lineSeparator(), Printed.out(() -> ConfigSettings.main(new String[0])));
	}
}
