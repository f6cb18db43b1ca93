package com.velronia.ldap;

/**
 * This class is used for LDAP directories that use "uid" as their login
 * credential. 
 */
public class UidLdapSettings extends LdapDirectory {
	
	public UidLdapSettings() {
		this.loginAttribute = "uid";
	}
}
