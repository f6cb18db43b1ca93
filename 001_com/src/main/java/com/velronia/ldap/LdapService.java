package com.velronia.ldap;

import com.velronia.errors.AppException;

import java.util.List;

/**
 * An interface to encapsulate an LDAP service or capability.
 */
public interface LdapService {
	public static final String DUMMY_USER_PREFIX = "someInvalidUser@";

	public static final String COMMUNICATION_LABEL = "LdapCommunication";

	/**
	 * Search the specified LDAP server with the specified credentials using the
	 * filter.
	 * 
	 * @param adminUser  Administrator user name
	 * @param adminPass  Administrator password
	 * @param ldapServer URI where the ldap server can be found
	 * @param filter     A filter to select what entries to retrieve
	 * @return A list of DirectoryEntry objects
	 * @throws AppException Thrown if unable to complete the search request
	 */
	public List<DirectoryEntry> searchEntries(String adminUser, String adminPass, String ldapServer, String filter)
	throws AppException;
	
	/**
	 * Search the specified directory with the specified filter and return the
	 * attributes for each record in its own row.
	 * 
	 * @param adminUser  Administrator user name
	 * @param adminPass  Administrator password
	 * @param ldapServer URI where the ldap server can be found
	 * @param filter     A filter to select what entries to retrieve
	 * @return A list of arrays
	 * @throws AppException Thrown if unable to complete the search request
	 */
	public List<String []> searchRows(String adminUser, String adminPass, String ldapServer, String filter)
	throws AppException;

	/**
	 * Obtain a list of users in the specified LDAP server with the specified
	 * credentials
	 * 
	 * @param adminUser       User to use to bind to the server
	 * @param adminPass       User password
	 * @param ldapServer      LDAP server to search from
	 * @param baseDn          The place in the directory tree to start searching from
	 * @param emailAddressOnly If true only users with email addresses will be returned
	 * @return a list of users
	 * @throws AppException Thrown if an operation error occurs
	 */
	public List<String> listUsers(String adminUser, String adminPass, String ldapServer, String baseDn,
	boolean emailAddressOnly) throws AppException;

	/**
	 * Authenticate against the specified LDAP server with the specified credentials
	 * 
	 * @param userName Proposed user name
	 * @param password Proposed password
	 * @param ldapUrl  Proposed LDAP URL
	 * @param baseDn   base DN
	 * @param adminUser  Administrator user name
	 * @param adminPass  Administrator password
	 * @return true if matched; otherwise, false
	 * @throws AppException Thrown if an operation error occurs
	 */
	public boolean authenticate(String userName, String password, String ldapUrl, String baseDn, String adminUser, String adminPass) throws AppException;

	/**
	 * List the members for the specified group
	 * 
	 * @param adminUser  Administrator user name
	 * @param adminPass  Administrator password
	 * @param ldapServer LDAP server address
	 * @param name       Group name or DN
	 * 
	 * @return the names of the members in the specified group
	 * @throws AppException Thrown if an operation error occurs
	 */
	public List<String> listMembers(String adminUser, String adminPass, String ldapServer, String name) throws AppException;

	/**
	 * Resolve member entries to their corresponding group entries.
	 * 
	 * @param adminUser Administrator user name
	 * @param adminPass Administrator password
	 * @param ldapUrl   LDAP server address
	 * @param baseDn    base DN
	 * @param memberDns Entries of the members
	 * 
	 * @throws AppException Thrown if a search error occurs
	 */
	public List<GroupEntry> resolveMembers(String adminUser, String adminPass, String ldapUrl, String baseDn, 
		List<DirectoryEntry> memberDns) throws AppException;
	
	/**
	 * Return a list of groups supported by the directory.
	 * 
	 * @param adminUser  Administrator user name
	 * @param adminPass  Administrator password
	 * @param ldapUrl    LDAP server address
	 * @param baseDn     base DN
	 * 
	 * @return a list of groups
	 * @throws AppException Thrown if a search error occurs
	 */
	public List<String> listGroups(String adminUser, String adminPass, String ldapUrl, String baseDn)
	throws AppException;
	
	/**
	 * Return a list of the base Directory Service Name Contexts (DNs)
	 * 
	 * @param ldapUrl    LDAP server address
	 * 
	 * @return a list of base DNs
	 * 
	 * @throws AppException Thrown if a search error occurs
	 */
	public List<String> listBaseDns(String ldapUrl)
	throws AppException;
	
	/**
	 * Find a user with the specified credentials and filter.
	 * 
	 * @param adminUser User name used for authentication
	 * @param adminPass User password used for authentication
	 * @param filter    A filter to use for finding the user
	 * @param ldapUrl   LDAP server address
	 * @param baseDn    Root DN where the search for the user will begin.
	 * @return Some attributes for the found user, or null
	 */
	public DirectoryEntry findUser(String adminUser, String adminPass, String filter, String ldapUrl, String baseDn);	
}
