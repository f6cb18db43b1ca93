/*
 * Opens an LdapContext from an LdapClient's environment when it is constructed and runs searches
 * with the controls passed in then. When the LdapCommunication log category is enabled, the
 * environment is logged first with one decoded key skipped, unless a system property asks for
 * every entry.
 */
package com.velronia.ldap;

import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;

import java.util.HashSet;
import java.util.Set;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import unnamed.StringDecoder;

public class LdapSearch {
	private LdapContext context;
	
	/**
	 * Holds the caller's object itself, so changes the client makes later still apply to this
	 * search.
	 */
	private SearchControls controls;
	
	public LdapSearch(LdapClient client, SearchControls controls) throws DirectoryException {
		try {
			
			if (Logger2.isEnabled("LdapCommunication")) {
				Set toSkip = new HashSet();
				toSkip.add(StringDecoder.decode(""));		
				// The property defaults to "false"; only a value equal to the decoded string turns
				// skipping off.
				if (System.getProperty(StringDecoder.decode(""), "false").equals(StringDecoder.decode(""))) {
					// Show every entry
					toSkip = null;
				}
				Logger2.log(10000, "LdapCommunication", StringDecoder.decode("") + FileUtils2.formatMap(client.getEnvironment(), (Set)toSkip));				
			}
			
			this.controls = controls;
			// The context is created after logging, so the logged environment is exactly what the
			// context receives.
			context = new InitialLdapContext(client.getEnvironment(), null);
		} catch (NamingException e) {
			throw new DirectoryException(e.toString());
		}
	}
	
	public NamingEnumeration<SearchResult> search(String filter, String base) throws DirectoryException {
		try {
			// The order of arguments is swapped here: the base is the name to search under and the
			// filter comes second.
			NamingEnumeration<SearchResult> results = context.search(base, filter, controls); 
			return results;
		} catch (NamingException e) {
			throw new DirectoryException(e.toString());
		}
	}
}
