/*
 * Opens an LDAP context from an LdapDirectory2's environment and runs searches with the
 * SearchControls given at construction. A NamingException from either step is rethrown as a
 * LookupException carrying its text.
 */
package com.velronia.ldap;

import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;

import java.util.HashSet;
import java.util.Set;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

public class LdapSearcher {
	
	private SearchControls controls;
	private LdapContext context;
	public LdapSearcher( LdapDirectory2 ldapDirectory, SearchControls control ) throws LookupException
	{
		 
		Set<String> keys;
		
		try {

			// The environment is formatted and logged only when LdapCommunication debugging is on;
			// formatMap gets either the one-entry key set or null.
			if( PerfLog.isDebugEnabled2( "LdapCommunication" )){
				keys = new HashSet<String>();			
				
				// the key set is dropped when the system property has the matching value
				keys.add( unnamed.A.j("") );
				if( System.getProperty( unnamed.A.j(""), "false").equals( unnamed.A.j("") )){
					keys = null;
				}
				
				PerfLog.logAt( 10000, "LdapCommunication", unnamed.A.j("") + FileUtils2.formatMap( ldapDirectory.getEnvironment(), keys ));
			}
			
			this.controls = control;

                context = new InitialLdapContext(ldapDirectory.getEnvironment(), null);
		} catch (NamingException e) {
			throw new LookupException( e.toString() );
		}
		
	}
	
	public NamingEnumeration<SearchResult> search(String filter, String providerUrl) throws LookupException {
		try {
			// providerUrl is passed as the search base name and filter as the filter, on the
			// context created once in the constructor.
			return context.search( providerUrl, filter, this.controls );
		} catch (NamingException e) {
			throw new LookupException( e.toString() );
		}
	}

}
