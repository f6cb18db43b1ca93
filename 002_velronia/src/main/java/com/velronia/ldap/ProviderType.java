package com.velronia.ldap;

/**
 * The kinds of directory provider that ProviderFactory hands out.
 */
public enum ProviderType {
	NONE,NOOP,DEFAULT,DEFAULT_PROVIDER,DEFAULT_LDAP,LDAP,LDAP3,DIRECTORY,DIRECTORY_V2,ACTIVE_DIRECTORY,AD,ALTERNATE,ALIAS_LOOKUP,UID;
}
