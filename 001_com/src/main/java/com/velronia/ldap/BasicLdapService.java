package com.velronia.ldap;

import java.util.ArrayList;
import java.util.List;

/**
 * The directory service used when no provider is selected: it finds nothing and authenticates no one.
 */
public class BasicLdapService implements LdapService {

	public List<DirectoryEntry> searchEntries(String adminUser, String adminPass, String ldapServer, String filter) {
		return new ArrayList<DirectoryEntry>();
	}

	public List<String[]> searchRows(String adminUser, String adminPass, String ldapServer, String filter) {
		return new ArrayList<String[]>();
	}

	public List<String> listUsers(String adminUser, String adminPass, String ldapServer, String baseDn, boolean emailAddressOnly) {
		return new ArrayList<String>();
	}

	public boolean authenticate(String userName, String password, String ldapUrl, String baseDn, String adminUser, String adminPass) {
		return false;
	}

	public List<String> listMembers(String adminUser, String adminPass, String ldapServer, String name) {
		return new ArrayList<String>();
	}

	public List<GroupEntry> resolveMembers(String adminUser, String adminPass, String ldapUrl, String baseDn, List<DirectoryEntry> memberDns) {
		return new ArrayList<GroupEntry>();
	}

	public List<String> listGroups(String adminUser, String adminPass, String ldapUrl, String baseDn) {
		return new ArrayList<String>();
	}

	public List<String> listBaseDns(String ldapUrl) {
		return new ArrayList<String>();
	}

	public DirectoryEntry findUser(String adminUser, String adminPass, String filter, String ldapUrl, String baseDn) {
		return null;
	}
}
