package com.velronia.ldap;

public class ProviderFactory {
	private ProviderFactory() {
	}
	
	public LdapService getProvider(final ProviderType providerType) {
		if (providerType == null || providerType == ProviderType.NONE) {
			return new BasicLdapService();
		} else if (providerType == ProviderType.DIRECTORY_V2) {
			return new LdapDirectory2();
		} else if (providerType == ProviderType.DEFAULT_PROVIDER) {
			return new DefaultLdapProvider();
		} else if (providerType == ProviderType.UID) {
			return new UidLdapSettings();
		} else if (providerType == ProviderType.DIRECTORY) {
			return new LdapDirectory();
		} else {
			// Any other type falls back to the basic service
			return new BasicLdapService();
		}
		
	}

	/**
	 * Returns the directory client for the given provider type; a null or NONE type, as well
	 * as any other unhandled type, yields the no-op provider.
	 */
	public DirectoryClient getDirectoryClient(ProviderType providerType) {
		if (providerType == ProviderType.ACTIVE_DIRECTORY || providerType == ProviderType.LDAP3) {
			return new LdapDirectory3();
		} else if (providerType == ProviderType.DEFAULT_LDAP) {
			return new DefaultLdapDirectory();
		} else {
			return new NoopProvider();
		}
	}

	public static ProviderFactory getInstance() {
		if (instance == null) {
			instance = new ProviderFactory();
		}
		return instance;
	}
	
	private static ProviderFactory instance = null;
}
