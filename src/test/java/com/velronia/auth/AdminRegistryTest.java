package com.velronia.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velronia.errors.ConfigException;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AdminRegistryTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AdminRegistry registry() throws Exception {
		AdminRegistry registry = AdminRegistry.getInstance();
		registry.setConfigFile(new File(folder.getRoot(), "admins.xml"));
		registry.reload();
		return registry;
	}

	@Test
	public void authenticateGivesRoleOrErrorCode() throws Exception {
		AdminRegistry registry = registry();
		assertTrue(registry.addOrUpdateAdmin("ann", "secret", 1, 3, "127.0.0.1, 10.20.30.40"));
		assertEquals(1, registry.authenticate("ann", "secret", null).getMaxUsers());
		assertEquals(-2, registry.authenticate("ann", "wrong", null).getMaxUsers());
		assertEquals(-1, registry.authenticate("bob", "secret", null).getMaxUsers());
	}

	/** A listed admin's address goes to TokenSet.matchesAny, whose NetworkAddresses reads an empty hidden property name. */
	@Test
	public void addressCheckStopsAtNetworkAddressesEmptyPropertyName() throws Exception {
		AdminRegistry registry = registry();
		registry.addOrUpdateAdmin("ann", "secret", 1, 3, "127.0.0.1, 10.20.30.40");
		try {
			registry.authenticate("ann", "secret", "10.20.30.40");
			fail();
		} catch (ExceptionInInitializerError | NoClassDefFoundError expected) {
		}
	}

	@Test
	public void listWithoutUsableAddressDoesNotLimitTheLogin() throws Exception {
		AdminRegistry registry = registry();
		registry.addOrUpdateAdmin("carl", "pw", 2, 1, "");
		assertEquals(2, registry.authenticate("carl", "pw", "192.168.1.1").getMaxUsers());
	}

	@Test
	public void newAdminNeedsLoginAndPassword() throws Exception {
		AdminRegistry registry = registry();
		for (String[] pair : new String[][] { { "", "pw" }, { "dora", "" } }) {
			try {
				registry.addOrUpdateAdmin(pair[0], pair[1], 1, 1, null);
				fail(pair[0] + "/" + pair[1]);
			} catch (ConfigException expected) {
			}
		}
		assertFalse(registry.isAdmin("dora"));
	}

	/** Saving writes the password as a secret, which logs through PerfLog: its hidden property name is empty. */
	@Test
	public void savingStopsAtPerfLogsEmptyPropertyName() throws Exception {
		AdminRegistry registry = registry();
		registry.addOrUpdateAdmin("eve", "pw", 1, 4, "127.0.0.1");
		try {
			registry.saveConfig();
			fail();
		} catch (ExceptionInInitializerError | NoClassDefFoundError expected) {
		}
	}
}
