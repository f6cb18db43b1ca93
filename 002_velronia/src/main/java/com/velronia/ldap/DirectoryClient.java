/*
 * Defines the contract for directory lookups and logins: searching users, groups, members,
 * attributes and records, resolving entries, listing aliases and checking a password. Every search
 * method takes the same four connection arguments (provider URL, server, principal, namespace),
 * and most methods report failures as ErrorCodeException.
 */
package com.velronia.ldap;

import com.velronia.core.exceptions.ErrorCodeException;

import java.util.List;

public interface DirectoryClient {
	/**
	 * Shared tag that implementations can use to label directory communication.
	 */
	public final static String COMMUNICATION_TAG = "LdapCommunication";
	/**
	 * Whenever we need to simulate a negative test case, use this prefix to create an invalid user name.
	 */
	public final static String INVALID_USER_PREFIX = "someInvalidUser@";
	
	public List<String> searchUsers(String providerUrl, String server, String principal, String namespace) throws ErrorCodeException;
	public List<String> searchGroups(String providerUrl, String server, String principal, String namespace, boolean highPerformance) throws ErrorCodeException;
	public List<String> listMembers(String providerUrl, String server, String principal, String namespace) throws ErrorCodeException;
	public List<LdapResult> resolveEntries(String providerUrl, String server, String principal, String namespace, List<LdapEntry> listAttributes) throws ErrorCodeException;
	public List<String[]> searchAttributes(String providerUrl, String server, String principal, String nameSpace) throws ErrorCodeException;
	public List<LdapEntry> searchRecords(String providerUrl, String server, String principal, String namespace) throws ErrorCodeException;
	/**
	 * Returns whether the user name and password pass a login against the given provider and
	 * server; environmentKey names the connection environment entry the server value is stored
	 * under.
	 */
	public boolean authenticate(String providerUrl, String server, String principal, String environmentKey, String userName, String password) throws ErrorCodeException;
	public List<String> listAliases(String ldapPrinciaplUserName) throws  ErrorCodeException;
	/**
	 * Unlike the other lookups, this declares no checked exception.
	 */
	LdapEntry lookupRecord(String providerUrl, String server, String principal, String namespace, String userId);
}
