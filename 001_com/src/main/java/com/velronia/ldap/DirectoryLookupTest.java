/*
 * Integration test against live directory providers from ProviderFactory. It checks base DN
 * listing, user lookup and authentication on DIRECTORY_V2, then configures DIRECTORY and looks up
 * and searches entries. Finally it searches groups and lists base DNs through DEFAULT_PROVIDER.
 * Results are printed to standard output, and any AppException from a provider becomes a test
 * failure.
 */
package com.velronia.ldap;

import java.util.Iterator;
import java.util.List;

import com.velronia.errors.AppException;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class DirectoryLookupTest extends TestCase {

	public void testLookup() {
		try {

			StringDecoder.decode("");
			String previousDn = StringDecoder.decode("");
			String previousGroupDn = StringDecoder.decode("");

			LdapService prv;
			String theDn;
			// theDn is assigned inside the assertion and reused by the later findUser and
			// authenticate calls on the same provider.
			assertNotNull(
					(prv = ProviderFactory.getInstance().getProvider(ProviderType.DIRECTORY_V2)).listBaseDns(theDn = previousDn));
			// A system property is set before findUser and again before the authenticate calls, so
			// these lookups run with process-wide settings in place.
			System.setProperty(StringDecoder.decode(""), StringDecoder.decode(""));
			assertNotNull(prv.findUser(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
			theDn, StringDecoder.decode("")));
			System.setProperty(StringDecoder.decode(""), "");
			assertTrue(prv.authenticate(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
					StringDecoder.decode(""), theDn, StringDecoder.decode("")));
			assertTrue(prv.authenticate(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
					StringDecoder.decode(""), theDn, StringDecoder.decode("")));
			LdapService openService = ProviderFactory.getInstance().getProvider(ProviderType.DIRECTORY);
			theDn = previousDn;
			((LdapDirectory) openService).configure(StringDecoder.decode(""), StringDecoder.decode(""),
					StringDecoder.decode(""));
			DirectoryEntry de = openService.findUser(StringDecoder.decode(""), StringDecoder.decode(""),
					StringDecoder.decode(""), theDn, StringDecoder.decode(""));
			assertNotNull(de);
			System.out.println(StringDecoder.decode(""));
			System.out.println(StringDecoder.decode(""));
			System.out.println(de.getDisplayName() + StringDecoder.decode("") + de.getDn());
			final List<?> aEntries = openService.searchEntries(theDn,
					StringDecoder.decode(""),
					StringDecoder.decode(""),
					StringDecoder.decode(""));

			System.out.println(StringDecoder.decode(""));
			System.out.println(StringDecoder.decode(""));
			Iterator<?> entryIterator = aEntries.iterator();
			while (entryIterator.hasNext()) {
				// Each search result is cast to DirectoryEntry, so a provider returning other
				// element types fails here.
				DirectoryEntry entry = (DirectoryEntry )(entryIterator.next());
				System.out.println(entry.getName() + StringDecoder.decode("") + entry.getDisplayName() + StringDecoder.decode("") + entry.getDn());
			}
			System.out.println(StringDecoder.decode(""));
			prv = ProviderFactory.getInstance().getProvider(ProviderType.DIRECTORY);
			String domain = StringDecoder.decode("");
			assertNotNull((de = prv.findUser(StringDecoder.decode(""), StringDecoder.decode(""),
					"",
					domain,
					StringDecoder.decode(""))));
			assertTrue(prv.authenticate(StringDecoder.decode(""), "", StringDecoder.decode(""), StringDecoder.decode(""), domain, StringDecoder.decode("")));
			System.out.println(StringDecoder.decode(""));
			System.out.println(StringDecoder.decode(""));
			System.out.println(de.getDisplayName() + StringDecoder.decode("") + de.getDn());
			System.out.println(StringDecoder.decode(""));
			final List<?> bEnt;
			// Switches openService to DEFAULT_PROVIDER and theDn to the group DN; the assertion
			// requires at least one group entry.
			assertTrue((bEnt = (openService = ProviderFactory.getInstance().getProvider(ProviderType.DEFAULT_PROVIDER)).searchEntries(theDn = previousGroupDn, "", "", StringDecoder.decode(""))).size()>0);

			System.out.println(StringDecoder.decode(""));
			System.out.println(StringDecoder.decode(""));
			Iterator<?> groupIterator = bEnt.iterator();
			while (groupIterator.hasNext()) {
				DirectoryEntry groupEntry = (DirectoryEntry)(groupIterator.next());
				System.out.println(groupEntry.getName() + StringDecoder.decode("") + groupEntry.getDisplayName() + StringDecoder.decode("") + groupEntry.getDn());
			}
			assertNotNull(openService.findUser(StringDecoder.decode(""), "", "", theDn, StringDecoder.decode("")));
			List<?> bd;
			// Lists base DNs under the group DN; each element is cast to String when printed.
			assertNotNull(bd = openService.listBaseDns(previousGroupDn));
			System.out.println(StringDecoder.decode("") + previousGroupDn);
			Iterator<?> ptr = bd.iterator();
			while(ptr.hasNext()) {
				System.out.println((String) ptr.next());
			}
			System.out.println(StringDecoder.decode(""));

		} catch (AppException e) {
			fail(e.getMessage());
		}
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	protected void setUp() throws Exception {
		super.setUp();
	}

}
