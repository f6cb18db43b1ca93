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

	public static ProviderFactory getInstance() {
		if (instance == null) {
			instance = new ProviderFactory();
		}
		return instance;
	}
	
	private static ProviderFactory instance = null;
}
