package com.velronia.wefmanager.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The project and folder pages show their licensed options only when LicenseState says so; with no
 * licence key stored, and the licence server's stand-ins refusing, it must say no.
 */
public class LicenseStateTest {

	@Test
	public void noStoredKeyIsNotLicensed() {
		LicenseState state = LicenseState.getInstance();
		state.reload();
		assertTrue(state.getLicenseLevel() < LicenseState.LEVEL_ENTERPRISE);
		assertFalse(state.isLicensed());
		assertFalse(state.isRestricted());
	}
}
