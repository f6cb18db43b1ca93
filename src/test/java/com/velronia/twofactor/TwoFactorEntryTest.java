package com.velronia.twofactor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.velronia.sradef.actions.TwoFactorMethod;

public class TwoFactorEntryTest {

	/** the codes of the email method go to the address kept as the entry's secret */
	@Test
	public void emailCodesGoToTheSecretAddress() {
		TwoFactorEntry entry = new TwoFactorEntry();
		entry.setUserId("ann");
		entry.setMethod(TwoFactorMethod.EMAIL);
		entry.setSecret("ann@example.com");
		assertEquals("ann@example.com", entry.getDestination());
	}
}
