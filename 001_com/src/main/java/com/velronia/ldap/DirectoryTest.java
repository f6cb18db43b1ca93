/*
 * JUnit 3 tests that get the default LDAP provider from ProviderFactory and run two of its queries
 * against a live directory. testSearch expects at least one entry and prints each one;
 * testFindEntry expects findUser to return an entry.
 */
package com.velronia.ldap;

import java.util.List;

import com.velronia.errors.AppException;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class DirectoryTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testSearch() {
		final LdapService provider = ProviderFactory.getInstance().getProvider( ProviderType.DEFAULT);
		try {
			List<DirectoryEntry> elist = provider.searchEntries(StringDecoder.decode(""), "", "", StringDecoder.decode("") );
			assertTrue(elist.size()>0);
			
			for (DirectoryEntry entry : elist) {
				System.out.println(entry.getName() + StringDecoder.decode("") + entry.getDisplayName() );
				
			}
		
		} catch (AppException e) {
			// A search failure arrives as AppException and becomes a test failure with its
			// message.
			fail(e.getMessage());
		}
	
	}
	
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testFindEntry() {
		final LdapService provider = ProviderFactory.getInstance().getProvider( ProviderType.DEFAULT);
		final DirectoryEntry entry = provider.findUser(StringDecoder.decode(""), "", StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("") );
		// findUser returns null instead of throwing on both no match and naming errors, so this
		// null check is the only failure signal.
		assertNotNull( entry );
		System.out.println(StringDecoder.decode("") + entry.getDisplayName());	}

}
