package com.velronia.sradef.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velronia.core.exceptions.CheckedWrapperException;

import org.junit.Test;

public class ServerSettingsTest {

	@Test
	public void onlyASettingThatIsThereIsUpdated() throws Exception {
		ServerSettings settings = new ServerSettings();
		assertFalse(settings.updateExisting("port", "1"));
		assertFalse(settings.containsKey("port"));

		settings.setValue("port", "25", (short) 2);
		assertEquals(25, settings.getInt("port", 0));
		assertTrue(settings.updateExisting("port", "587"));
		assertEquals(587L, settings.getLongValue("port"));
		assertEquals("x", settings.getString("none", "x"));
		assertEquals("", settings.getRawString("none"));
	}

	@Test
	public void switchesAndFlags() throws Exception {
		ServerSettings settings = new ServerSettings();
		settings.addSetting("AutoUpdate", "TRUE", (short) 4);
		assertTrue(settings.isUnset("AutoUpdate"));
		settings.setValue("AutoUpdate", "false", (short) 4);
		assertFalse(settings.getBoolean("AutoUpdate"));

		settings.updateFlags(512L | 64L, true);
		assertTrue(settings.isFlagSet(512L));
		settings.updateFlags(512L, false);
		assertFalse(settings.isFlagSet(512L));
		assertTrue(settings.isFlagSet(64L));
	}

	@Test(expected = CheckedWrapperException.class)
	public void aNullValueIsRefused() throws Exception {
		new ServerSettings().updateExisting("port", null);
	}
}
