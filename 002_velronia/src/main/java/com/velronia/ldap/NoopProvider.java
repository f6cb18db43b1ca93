package com.velronia.ldap;

import java.util.ArrayList;
import java.util.List;

/**
 * The directory client used when no provider is selected: it finds nothing and authenticates no one.
 */
public class NoopProvider implements DirectoryClient {

	public List<String> searchUsers(String providerUrl, String server, String principal, String namespace) {
		return new ArrayList<String>();
	}

	public List<String> searchGroups(String providerUrl, String server, String principal, String namespace, boolean highPerformance) {
		return new ArrayList<String>();
	}

	public List<String> listMembers(String providerUrl, String server, String principal, String namespace) {
		return new ArrayList<String>();
	}

	public List<LdapResult> resolveEntries(String providerUrl, String server, String principal, String namespace, List<LdapEntry> listAttributes) {
		return new ArrayList<LdapResult>();
	}

	public List<String[]> searchAttributes(String providerUrl, String server, String principal, String nameSpace) {
		return new ArrayList<String[]>();
	}

	public List<LdapEntry> searchRecords(String providerUrl, String server, String principal, String namespace) {
		return new ArrayList<LdapEntry>();
	}

	public boolean authenticate(String providerUrl, String server, String principal, String environmentKey, String userName, String password) {
		return false;
	}

	public List<String> listAliases(String ldapPrinciaplUserName) {
		return new ArrayList<String>();
	}

	public LdapEntry lookupRecord(String providerUrl, String server, String principal, String namespace, String userId) {
		return null;
	}
}
