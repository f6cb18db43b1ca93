/*
 * Checks a user's login against a directory by binding with the caller's credentials and then
 * searching the whole subtree for one entry. The search filter is built from the parts of an
 * e-mail address parsed in the constructor. authenticate drives the flow: it may short-circuit on
 * system properties, then it builds the connection settings, calls runSearch to open the context
 * and run the query, and calls hasMatchingResults to read the outcome. closeResources always runs
 * at the end. The context, results and match flag are instance fields shared by these steps, so
 * one instance should serve one call at a time.
 */
package com.velronia.ldap;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;

import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;

import javax.mail.internet.AddressException;
import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.net.ssl.SSLHandshakeException;

public class LdapAuthenticator {

	/**
	 * Address given to the constructor; it is the source of the search filter and is checked
	 * against the prefix shortcuts.
	 */
	private String userName;
	private DirContext context;
	private EmailAddress filter;
	/**
	 * Set once to false in the constructor and only ever set to true afterwards, so a match found
	 * earlier stays true for later calls on the same instance.
	 */
	private boolean matchFound;
	private NamingEnumeration<SearchResult> results;

	/**
	 * @param userName e-mail address of the user to look up
	 * @throws ErrorCodeException if the user name is not a valid address
	 */
	public LdapAuthenticator(String userName) throws ErrorCodeException {
		this.userName = userName;
		matchFound = false;
		try {
			// Parsing fails fast here, so every later method can rely on filter being non-null.
			this.filter = new EmailAddress(this.userName);
		} catch (AddressException e) {
			throw new ErrorCodeException(e.getMessage(), e);
		}
	}
	
	/**
	 * Binds to the directory with the given credentials and searches for this user.
	 *
	 * @return true if a matching entry was found; false without binding when the password is empty
	 * @throws ErrorCodeException on communication or directory errors
	 */
	public boolean authenticate(String userName, String environmentKey, String password, String providerUrl, String server) throws ErrorCodeException {
		// When this system property is set, names with certain prefixes get a fixed answer without
		// any directory traffic.
		if (System.getProperty(unnamed.A.j("")) != null) {
			if (this.userName.startsWith(unnamed.A.j(""))) {
				return true;
			} else if (this.userName.startsWith(unnamed.A.j(""))) {
				return false;
				
			}
		}
		// An empty password returns false before any bind, because many directories treat an
		// empty-password bind as anonymous.
		if (password == null || password.length() == 0) {
			return false;
		}
		PerfLog.logAt(10000, "", unnamed.A.j("") + environmentKey + unnamed.A.j("") + userName    + unnamed.A.j("") + providerUrl + unnamed.A.j("") + server);
		LdapDirectory2 settings = new LdapDirectory2();
		settings.setProviderUrl(providerUrl);
		settings.setPrincipal(userName);
		settings.setCredentials(password);
		// settings keeps the server value passed in; any value derived below reaches only the
		// environment entry.
		settings.setServer(server);
		
		try {
			/* 
			 * Getting a directory context generates an exception when authentication fails.
			 */
			if (server == null || System.getProperty(unnamed.A.j(""), "").equals(unnamed.A.j(""))) {
				server = filter.joinWithSeparator(settings.getPrincipal());
			}
			settings.setEnvironmentEntry(environmentKey, server);
			PerfLog.logAt(10000, "", unnamed.A.j(""));
			// For the debug dump, a set naming one key is passed to describe; when the property
			// matches, null is passed instead.
			if (PerfLog.isDebugEnabled2("")) {
				Set<String> ex = new HashSet<String>();
				ex.add(unnamed.A.j(""));
				if (System.getProperty(unnamed.A.j(""), "").equals(unnamed.A.j(""))) {
					ex = null;
				}
				PerfLog.logAt(10000, "", unnamed.A.j("") + FileUtils2.describe(settings.getEnvironment(), ex));
			}
			// The bind happens inside runSearch, so wrong credentials surface as a NamingException
			// there.
			runSearch(settings);
			boolean matchFound2 = hasMatchingResults();						
			if (!this.userName.startsWith("")) {
				PerfLog.logAt(10000, "", unnamed.A.j("") + this.userName + unnamed.A.j("") + matchFound2);
			}
						
			return matchFound2;
		} catch (CommunicationException e) {
			if (e.getRootCause() != null && e.getRootCause() instanceof UnknownHostException) {
				throw new ErrorCodeException(unnamed.A.j("") + e.getMessage());
			}
			if (e.getRootCause() != null && e.getRootCause() instanceof SSLHandshakeException) {
				throw new ErrorCodeException(unnamed.A.j("") + e.getRootCause().getMessage() + unnamed.A.j("") + e.getMessage(), e);
			}
			throw new ErrorCodeException(unnamed.A.j("") + e.getMessage(), e);
		} catch (NamingException e) {
			PerfLog.logAt(10000, "", unnamed.A.j("")  + e.getClass().getName() + unnamed.A.j("") );
			throw new ErrorCodeException(unnamed.A.j("") + e.getMessage(), e);
		} finally {
			// Runs on success and on every failure, so the results and the context are released
			// each time.
			closeResources();
		}
	}

	/**
	 * Tries two logins with an empty password; these return false before binding unless the
	 * property shortcut applies.
	 */
	public static void main(String[] args) {
		String filterName = null;
		try {
			LdapAuthenticator test2 = new LdapAuthenticator(unnamed.A.j(""));
			if (test2.authenticate(unnamed.A.j(""), unnamed.A.j(""), "", unnamed.A.j(""), filterName)) {
				System.out.println(unnamed.A.j(""));
			} else {
				System.out.println(unnamed.A.j(""));
			}			
			LdapAuthenticator test = new LdapAuthenticator(unnamed.A.j(""));
			if (test.authenticate(unnamed.A.j(""), unnamed.A.j(""), "", unnamed.A.j(""), filterName)) {
				System.out.println(unnamed.A.j(""));
			} else {
				System.out.println(unnamed.A.j(""));
			}

		} catch (ErrorCodeException e) {
			System.out.println("" + e.getMessage());
		}


	}
	
	private void runSearch(LdapDirectory2 ldapSettings) throws CommunicationException, NamingException {
		PerfLog.logAt(10000, "", unnamed.A.j(""));
		// Creating the context performs the bind with the principal and credentials from settings.
		this.context = new InitialDirContext(ldapSettings.getEnvironment());
		PerfLog.logAt(10000, "", unnamed.A.j(""));

		SearchControls searchControls = new SearchControls();
		String retObjFlags[] = { unnamed.A.j(""), unnamed.A.j("") };
		searchControls.setReturningAttributes(retObjFlags);
		// A single result is enough, because hasMatchingResults inspects only the first entry.
		searchControls.setCountLimit(1);
		// search the whole subtree
		searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);		

		Attributes attributes = new BasicAttributes(true); // true: ignore case of attribute names
		attributes.put(new BasicAttribute(unnamed.A.j(""), filter.getLastName()));
		attributes.put(new BasicAttribute(unnamed.A.j(""), unnamed.A.j("") + filter.getAddress()));
		
		// Both values are escaped before they are spliced into the filter, so characters such as *
		// or ( in an address cannot change the filter's structure.
		String filterExpr = unnamed.A.j("") + escapeFilterValue(filter.getLastName()) + unnamed.A.j("") + escapeFilterValue(filter.getAddress()) + unnamed.A.j("");
		PerfLog.logAt(10000, "", unnamed.A.j("") + filterExpr);
		String baseDN = ldapSettings.getServer();
		if (baseDN.equalsIgnoreCase(filter.joinWithSeparator(ldapSettings.getPrincipal())) && System.currentTimeMillis() == 1313L) {
			System.out.println(unnamed.A.j(""));
		}
		// The search starts from settings.getServer(), which must be non-null here.
		results = context.search(baseDN, filterExpr, searchControls);		
	}

	/**
	 * Escapes LDAP filter special characters as backslash plus two hex digits, for example a*(b)
	 * becomes a\2a\28b\29. Other characters pass through unchanged, and null returns null.
	 */
	private static String escapeFilterValue(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Closes the results before the context that produced them. A NamingException from either
	 * close is swallowed.
	 */
	private void closeResources() {
		try {
			if (results != null) {
				results.close();
			}
			if (context == null){
				return;
			}
			context.close();
		} catch (NamingException e) {
			// ignored, this method does not throw checked exceptions
		}
	}
	
	/**
	 * Reads only the first result. It sets the flag when that entry has an attribute matching
	 * either expected ID, or when it carries exactly two attributes.
	 */
	private boolean hasMatchingResults() throws NamingException {
		try {
			// No results, or an empty enumeration, means no entry matched this user.
			if (this.results == null || !this.results.hasMoreElements()) { // no matching entry
				return false;
			}

			SearchResult result = this.results.next();
			Attributes attributes = result.getAttributes();
			NamingEnumeration<?> objects = attributes.getAll();
			while (objects.hasMore()) {
				Attribute attribute = (Attribute) objects.next();
				if (attribute.getID().equalsIgnoreCase(unnamed.A.j("")) || attribute.getID().equalsIgnoreCase(unnamed.A.j(""))) {
					matchFound = true;
				}
			}
			if (attributes.size() == 2) { // both requested attributes were returned
				matchFound =  true;
			}
		} catch (PartialResultException e1) {
			PerfLog.logAt(10000, this, e1.getMessage());
		} catch (NullPointerException npe) {
			// treated as no further match
		}
		return matchFound;
	}	
	
}
