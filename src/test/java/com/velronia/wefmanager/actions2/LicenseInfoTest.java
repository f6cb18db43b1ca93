package com.velronia.wefmanager.actions2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * LicenseInfo gives the watchdog setup and SessionMonitor the support expiry. SessionMonitor's
 * renewal counts an expiry of 0 as "support active", so an unlicensed server must get a time in the
 * past, and its watchdog setup stays off.
 */
public class LicenseInfoTest {

	@Test
	public void unlicensedServerHasLapsedSupportAndNoWatchdogSetup() {
		LicenseInfo info = new LicenseInfo();
		long expiry = info.getRegistrationTime();
		assertTrue(expiry != 0 && expiry < System.currentTimeMillis());
		assertFalse(info.isSetupEnabled());
	}
}
