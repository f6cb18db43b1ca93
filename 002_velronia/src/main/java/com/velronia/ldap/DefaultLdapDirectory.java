/*
 * A directory client that sets its uid attribute name to "uid" when constructed.
 */
package com.velronia.ldap;

public class DefaultLdapDirectory extends LdapDirectory3 {

	
	public DefaultLdapDirectory (  ) {
		
		uidAttribute = "uid";

	}
}
