package com.velronia.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.velronia.JobProcess;

/**
 * The ldap command-line jobs. Their addresses and option names are hidden strings, empty here.
 */
public class LdapJobsTest {

	/** The hidden sample address is empty, which javax.mail refuses. */
	@Test
	public void emailAddressRefusesTheEmptyAddress() throws Exception {
		JobProcess run = JobProcess.run(EmailAddress.class);
		assertEquals(0, run.exitCode);
		assertEquals("Illegal address", run.output.trim());
	}

	@Test
	public void mailAddressRefusesTheEmptyAddress() throws Exception {
		JobProcess run = JobProcess.run(MailAddress.class);
		assertEquals(0, run.exitCode);
		assertEquals("Illegal address", run.output.trim());
	}

	@Test
	public void ldapAuthenticatorRefusesTheEmptyUserName() throws Exception {
		JobProcess run = JobProcess.run(LdapAuthenticator.class);
		assertEquals(0, run.exitCode);
		assertEquals("Illegal address", run.output.trim());
	}

	@Test
	public void ldapClientStopsAtTheLoggersEmptySettingName() throws Exception {
		JobProcess run = JobProcess.run(LdapClient.class);
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.contains("key can't be empty"));
	}

	@Test
	public void ldapDirectory2StopsAtTheLogsEmptySettingName() throws Exception {
		JobProcess run = JobProcess.run(LdapDirectory2.class);
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.contains("key can't be empty"));
	}

	/** Without the server URL option it prints its usage and exits with -1. */
	@Test
	public void ldapLookupToolWithoutServerExits() throws Exception {
		assertEquals(255, JobProcess.run(LdapLookupTool.class).exitCode);
	}

	/** Only the server URL can be given (every option name is the empty hidden string); without a secret it exits with -1. */
	@Test
	public void lookupCliWithoutSecretExits() throws Exception {
		assertEquals(255, JobProcess.run(LookupCli.class, "", "ldap://127.0.0.1:1").exitCode);
	}

	/** A provider type other than the empty default takes the uid mode: an LdapDirectory, configured, lists the base DNs and stops at the empty hidden setting name. */
	@Test
	public void ldapLookupToolUidModeListsBaseDnsWithAnLdapDirectory() throws Exception {
		JobProcess run = JobProcess.run(LdapLookupTool.class, "", "", "", "x");
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.contains("at com.velronia.ldap.LdapDirectory.listBaseDns"));
	}

	/** The configurable mode: an LdapDirectory3, configured, lists the aliases and stops at the empty hidden setting name. */
	@Test
	public void lookupCliConfigurableModeListsAliasesWithAnLdapDirectory3() throws Exception {
		JobProcess run = JobProcess.run(LookupCli.class, "", "", "", "x");
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.contains("at com.velronia.ldap.LdapDirectory3.listAliases"));
	}
}
