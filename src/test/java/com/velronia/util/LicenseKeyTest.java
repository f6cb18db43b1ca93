package com.velronia.util;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class LicenseKeyTest {

	/** a key of six fields, the form verify splits a key into, is refused */
	@Test
	public void verifyRefusesKey() {
		assertFalse(new LicenseKey().verify("ABCD-0101-EFGH-001000-IJKL-000005", "product", "code", 4));
	}
}
