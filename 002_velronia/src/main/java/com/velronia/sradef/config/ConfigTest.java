/*
 * Checks that the shared two-factor store keeps entries across a save and reload. It sets a system
 * property, adds two entries with different methods, saves, checks that the store file exists,
 * then reloads, expecting a count of two and a stored secret for one looked-up user.
 */
package com.velronia.sradef.config;

import com.velronia.twofactor.TwoFactorEntry;
import com.velronia.twofactor.TwoFactorStore;
import com.velronia.sradef.actions.TwoFactorMethod;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ConfigTest  {

	@Before
	public void setUp() throws Exception {
	}

	/**
	 * @throws java.lang.Exception
	 */
	@After
	public void tearDown() throws Exception {
	}

	/**
	 * Adds two entries, saves and reloads the store.
	 */
	@Test
	public void testRoundTrip()  {

		System.setProperty(unnamed.A.j(""), "");

		TwoFactorEntry entry = new TwoFactorEntry();
		entry.setSecret("");
		entry.setMethod(TwoFactorMethod.PRIMARY);
		entry.setUserId(unnamed.A.j(""));

		TwoFactorStore.getInstance().addEntry(entry);

		// Reassigning the local variable leaves the first entry, already handed to the store,
		// untouched.
		entry = new TwoFactorEntry();
		entry.setSecret(unnamed.A.j(""));
		entry.setMethod(TwoFactorMethod.SECONDARY);
		entry.setUserId(unnamed.A.j(""));
		TwoFactorStore.getInstance().addEntry(entry);

		TwoFactorStore.getInstance().save();
		Assert.assertTrue(TwoFactorStore.getInstance().getStoreFile().exists());
		// The expected 2L matches the two entries added above.
		Assert.assertEquals(2L, TwoFactorStore.getInstance().load());
		Assert.assertEquals("",
				TwoFactorStore.getInstance().getEntry(unnamed.A.j("")).getSecret());

	}
}
