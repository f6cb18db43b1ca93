/*
 * Subclass of LdapDirectory3 that adds only a no-argument constructor calling super().
 */
package com.velronia.ldap;

public class DirectoryEntry extends LdapDirectory3 {

	public DirectoryEntry(){
		super();
	}


}
