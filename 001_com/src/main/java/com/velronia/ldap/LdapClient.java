/*
 * Queries an LDAP directory through JNDI and turns each search result into an LdapPerson,
 * GroupEntry, DirectoryMember or DirectoryEntry. Setters fill a shared environment table (provider
 * URL, principal, password) plus the filter and base DN. Each list method then sets the returned
 * attributes on the shared controls, opens a new LdapSearch with this client's environment, and
 * passes every value of every returned attribute to a setter chosen by attribute ID. Filter, base
 * DN and controls are fields, so they must be set before the list call they are meant for. connect
 * and close manage a separate DirContext that the list methods never use.
 */
package com.velronia.ldap;

import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import unnamed.StringDecoder;

/**
 * Retrieves users, groups, entries and contacts from an LDAP directory.
 */
public class LdapClient {
	public String getEnvironmentString() {
		// Formats the environment with a null skip set, the same value LdapSearch passes when it
		// shows every entry.
		return FileUtils2.formatMap((Map)environment, (Set)null);
	}
	
	/**
	 * @return the host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * 
	 * @param principal
	 * @param password
	 */
	public void setPrincipal(String principal, String password) {
		// Stores the principal under a decoded key; credentials are put into the environment by
		// setPassword.
		environment.put(StringDecoder.decode(""), principal);
	}

	/**
	 * 
	 * @return the bind name
	 */
	public String getBindName() {
		return bindName;
	}
	
	/**
	 * @param baseDn
	 */
	public void setBaseDn(String baseDn) {
		this.baseDn = baseDn;
	}
	
	/**
	 * @return the base DN
	 */
	public String getBaseDn() {
		return baseDn;
	}
	
	/**
	 * Returns the users found with the current filter and base DN.
	 * @return a <i>Vector</i> of LdapPerson
	 * @throws DirectoryException
	 */
	public Vector<LdapPerson> listUsers() throws DirectoryException {
		// The attribute list stays on the shared controls after this call and applies to any later
		// search until another list method replaces it.
		controls.setReturningAttributes(new String[] {
			/* 0 */
			StringDecoder.decode(""),	
			/* 1 */
			StringDecoder.decode(""),
			/* 2 */
			StringDecoder.decode(""), 
			/* 3 */
			"", 
			/* 4 */
			StringDecoder.decode(""),
			/* 5 */
			StringDecoder.decode(""), 
			/* 6 */
			StringDecoder.decode(""),
			/* 7 */
			StringDecoder.decode(""),
			/* 8 */
			StringDecoder.decode(""), 
			/* 9 */
			StringDecoder.decode(""),
			/* 10 */
			StringDecoder.decode(""),
			/* 11 */
			StringDecoder.decode("") });	
	
		Vector<LdapPerson> al = new Vector<LdapPerson>();
		
		LdapSearch search = null;
		
		try {
			// Each call opens its own context from the current environment; LdapSearch runs
			// context.search(baseDn, filter, controls).
			NamingEnumeration<SearchResult> results = (search = new LdapSearch(this, controls)).search(filter, baseDn);
			// A null result enumeration ends the loop at once, giving an empty vector.
			while (results != null) {
				if (!results.hasMore()) {
					break;
				}
				SearchResult result = results.next();
				Attributes attrs = result.getAttributes();
				LdapPerson ldapPerson = new LdapPerson();
				// Entries without attributes are skipped, so the person built above is dropped.
				if (attrs == null) {
					continue;
				}
				// Every value of a multi-valued attribute is handled on its own, so the matching
				// setter or add method runs once per value.
				for (NamingEnumeration ne = attrs.getAll(); ne.hasMoreElements();) {					
					Attribute attr = (Attribute)ne.next();
					String name = attr.getID();
					for (Enumeration e = attr.getAll(); e.hasMoreElements();) {
						// Assumes every value is a String; any other value type raises
						// ClassCastException, which neither catch block below handles.
						String value = (String)e.nextElement();						
						// The checks are separate ifs, not else-ifs, so every branch is tested for
						// each value.
						if (name.equalsIgnoreCase(StringDecoder.decode(""))) {
							ldapPerson.setMail(value);
						}
						if (name.equalsIgnoreCase(StringDecoder.decode(""))) {
							// Role values pass through normalizeAddress, so only lower-cased
							// values that parse as addresses with at least two tokens are added.
							String role = normalizeAddress(value);
							if (role != null) {
								ldapPerson.addRole(role);
							}
						}
						if (name.equalsIgnoreCase(StringDecoder.decode(""))) {
							ldapPerson.setDistinguishedName(value);
						}
						if (name.equalsIgnoreCase("")) {
							ldapPerson.setSurname(value);
						}
						if (name.equalsIgnoreCase(StringDecoder.decode(""))) {
							// The given name, title, location and alternate email all pass the
							// same address filter and are skipped when it returns null.
							String givenName = normalizeAddress(value);
							if (givenName != null) {
								ldapPerson.setGivenName(givenName);
							}
						}
						if (name.equalsIgnoreCase(StringDecoder.decode(""))) {
							String title = normalizeAddress(value);
							if (title != null) {
								ldapPerson.setTitle(title);
							}
						}
						if (name.equalsIgnoreCase(StringDecoder.decode(""))) {
							String s = normalizeAddress(value);
							if (s != null) {
								ldapPerson.setLocation(s);
							}
						}
						if (name.equalsIgnoreCase(StringDecoder.decode(""))) {
							String s = normalizeAddress(value);
							if (s != null) {
								ldapPerson.setAlternateEmail(s);
							}
						}						
						if (name.equalsIgnoreCase(StringDecoder.decode(""))) {
							ldapPerson.setFullName(value);
						}
						if (name.equalsIgnoreCase(StringDecoder.decode(""))) {
							ldapPerson.addGroup(value);
						}
						if (name.equalsIgnoreCase(StringDecoder.decode(""))) {
							ldapPerson.setUid(value);
						}
						if (name.equalsIgnoreCase(StringDecoder.decode(""))) {
							ldapPerson.setDepartment(value);
						}
					}
				}				
				// Added even when no attribute ID matched, so the vector can hold people with no
				// fields set.
				al.add(ldapPerson);
			}
		} catch (NamingException e) {
			// Return the entries collected so far
		} catch (DirectoryException e) {
			// Rewraps with only the message, so the original stack trace is not kept.
			throw new DirectoryException(e.getMessage());
		}
		return al;		
	}
	
	/**
	 * Only stored and returned; it is never put into the environment.
	 */
	private String bindName;
	
	/**
	 * Needs a prior successful connect, because context stays null until then.
	 */
	public void close() throws DirectoryException {
		try {
			context.close();
		} catch (NamingException e) {
			throw new DirectoryException(e.getMessage());
		}
	}
	
	public void connect() throws DirectoryException {
		try {
			// Uses the environment as it is now, so the URL and credentials must be set first;
			// later environment changes affect the list methods but not this context.
			context = new InitialDirContext(environment);
		} catch (NamingException e) {
			throw new DirectoryException(e.toString());
		}
	}
	
	public LdapClient() {
		// The constructor fills three decoded default entries that the setters can overwrite
		// later.
		environment = new Hashtable<String, String>();
		environment.put(StringDecoder.decode(""), StringDecoder.decode(""));
		environment.put(StringDecoder.decode(""), StringDecoder.decode(""));
		environment.put(StringDecoder.decode(""), "");
		// Subtree scope searches the base entry and everything under it; the time limit is in
		// milliseconds, so each search may run for 100 ms.
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		controls.setTimeLimit(100);
	}
	
	/**
	 * 
	 * @param providerUrl
	 */
	public void setProviderUrl(String providerUrl) {
		// A null URL leaves any earlier provider URL in place.
		if (providerUrl == null) {
			return;
		} else if (providerUrl.endsWith(StringDecoder.decode(""))) {
			// Which of the two separately decoded keys gets the URL depends on whether the URL
			// ends with a decoded suffix.
			environment.put(StringDecoder.decode(""), "" + providerUrl);
		} else {
			environment.put(StringDecoder.decode(""), "" + providerUrl);
		}
	}

	/**
	 * 
	 * @param value
	 * @return the lower-cased address, or null if it is not a valid address
	 */

	private String normalizeAddress(String value) {
		// Null or blank values give null, which every caller treats as value rejected.
		if (value == null || value.trim().length() == 0) {
			return null;
		}		
		// Lower-cased before any check, so accepted values are always returned in lower case.
		value = value.toLowerCase();
		if (value.startsWith(StringDecoder.decode(""))) {
			// When the decoded prefix is present, only the text after the first occurrence of a
			// decoded marker is kept and checked.
			value = value.substring(value.indexOf(StringDecoder.decode("")) + 1);
		}
		try {
			// Used only for validation: in strict mode a malformed value throws AddressException
			// and the parsed result is discarded.
			InternetAddress.parse(value, true);
			StringTokenizer st = new StringTokenizer(value, StringDecoder.decode(""));
			// Fewer than two tokens is rejected through the same AddressException path, so it also
			// returns null.
			if (st.countTokens() < 2) {
				throw new AddressException();
			}
			return value;
		} catch (AddressException e) {
			return null;
		}
	}
	
	/**
	 * Directory context opened by connect.
	 */
	private DirContext context;
	
	/**
	 * The LDAP search filter.
	 */
	private String filter = "";
	
	private String baseDn = null;
	
	/**
	 * Shared by all list methods: the constructor sets scope and time limit once, and each list
	 * call replaces the returned attributes.
	 */
	private SearchControls controls = new SearchControls();
	
	/**
	 * Environment used to create the directory contexts.
	 */
	private Hashtable<String, String> environment;
	
	/**
	 * The host name or IP address of the LDAP directory
	 */
	private String host;
	
	/**
	 * Set the password.  <b>WARNING :</b> the "password" must be clear text - this method
	 * DOES NOT perform any encoding on the password.
	 * @param password, a clear text password
	 */
	public void setPassword(String password) {
		// Stored exactly as given under a decoded key.
		environment.put(StringDecoder.decode(""), password);
	}

	/**
	 * 
	 * @return a Vector of GroupEntry
	 * @throws DirectoryException
	 */
	public Vector<GroupEntry> listGroups() throws DirectoryException {
		// Replaces the returned attributes on the shared controls for this and later searches.
		controls.setReturningAttributes(new String[] {
				/* 0 */
				StringDecoder.decode(""),
				/* 1 */
				StringDecoder.decode(""),
				/* 2 */
				StringDecoder.decode(""), 
				/* 3 */
				StringDecoder.decode(""),
				/* 4 */
				""});
				
		Vector<GroupEntry> al = new Vector<GroupEntry>();
		LdapSearch search = null;
		try {
			NamingEnumeration<SearchResult> results = (search = new LdapSearch(this, controls)).search(filter, baseDn);
			while (results != null) {
				if (!results.hasMore()) {
					break;
				}
				SearchResult result = results.next();
				Attributes attrs = result.getAttributes();
				GroupEntry groupEntry = new GroupEntry();
				if (attrs == null) {
					continue;
				}
				for (NamingEnumeration ne = attrs.getAll(); ne.hasMoreElements();) {					
					Attribute attr = (Attribute)ne.next();
					String name = attr.getID();
					for (Enumeration e = attr.getAll(); e.hasMoreElements();) {
						String value = (String)e.nextElement();						
						if (name.equalsIgnoreCase(StringDecoder.decode(""))) {
							// Group fields are written directly; for a multi-valued attribute the
							// last value wins.
							groupEntry.label = value;
						}
						if (name.equalsIgnoreCase(StringDecoder.decode(""))) {
							groupEntry.dn = value;
						}
						if (name.equalsIgnoreCase(StringDecoder.decode(""))) {
							groupEntry.displayName = value;
						}
						if (name.equalsIgnoreCase("")) {
							groupEntry.id = value;
						}
						if (name.equalsIgnoreCase(StringDecoder.decode(""))) {
							// Collects raw values; GroupEntry.getMemberNames reads its members
							// list, not this one.
							groupEntry.memberNames.add(value);
						}
					}
				}
				// Only groups with a non-empty id are returned.
				if (groupEntry.id != null && groupEntry.id.length() > 0) {
					al.add(groupEntry);
				}
			}
		} catch (NamingException e) {
			// Return the entries collected so far
		} catch (DirectoryException e) {
			throw new DirectoryException(e.getMessage());
		}
		return al;		
		
	}
	
	/**
	 * Set the search filter.
	 * @param filter
	 */
	public void setFilter(String filter) {
		this.filter = filter;
	}
	
	/**
	 * 
	 * @return a Vector of DirectoryMember
	 * @throws DirectoryException
	 */
	public Vector<DirectoryMember> listEntries() throws DirectoryException {
		// Only two attributes are requested, one of them literal and one decoded.
		controls.setReturningAttributes(new String [] {""/* 0 */, StringDecoder.decode("")/* 1 */});
		
		Vector<DirectoryMember> al = new Vector<DirectoryMember>();
		LdapSearch search = null;
		try {
			NamingEnumeration<SearchResult> results = (search = new LdapSearch(this, controls)).search(filter, baseDn);
			while (results != null) {
				if (!results.hasMore()) {
					break;
				}
				SearchResult result = results.next();
				Attributes attrs = result.getAttributes();
				DirectoryMember member = new DirectoryMember();
				if (attrs == null) {
					continue;
				}
				for (NamingEnumeration ne = attrs.getAll(); ne.hasMoreElements();) {					
					Attribute attr = (Attribute)ne.next();
					String name = attr.getID();
					for (Enumeration e = attr.getAll(); e.hasMoreElements();) {
						String value = (String)e.nextElement();						
						if (name.equalsIgnoreCase("")) {
							member.setName(value);
						}
						if (name.equalsIgnoreCase(StringDecoder.decode(""))) {
							member.setDn(value);
						}
					}					
				}
				// Added whether or not any attribute matched.
				al.add(member);
			}
		} catch (NamingException e) {
			// Return the entries collected so far
		} catch (DirectoryException e) {
			throw new DirectoryException(e.getMessage());
		}
		return al;		
	}
	
	/**
	 * 
	 * @return a List of DirectoryEntry
	 * @throws DirectoryException
	 */
	public List<DirectoryEntry> listContacts() throws DirectoryException {
		controls.setReturningAttributes(new String [] {
			/* 0 */
			StringDecoder.decode(""),
			/* 1 */
			"", 
			/* 2 */
			"", 
			/* 3 */
			"", 
			/* 4 */
			StringDecoder.decode(""),
			/* 5 */
			StringDecoder.decode(""),
			/* 6 */
			StringDecoder.decode("") });
		
		List<DirectoryEntry> al = new ArrayList<DirectoryEntry>();
		LdapSearch search = null;
		try {
			NamingEnumeration<SearchResult> results = (search = new LdapSearch(this, controls)).search(filter, baseDn);
			while (results != null) {
				if (!results.hasMore()) {
					break;
				}
				SearchResult result = results.next();
				Attributes attrs = result.getAttributes();
				DirectoryEntry member = new DirectoryEntry();
				if (attrs == null) {
					continue;
				}
				for (NamingEnumeration ne = attrs.getAll(); ne.hasMoreElements();) {					
					Attribute attr = (Attribute)ne.next();
					String name = attr.getID();
					for (Enumeration e = attr.getAll(); e.hasMoreElements();) {
						String value = (String)e.nextElement();						
						if (name.equalsIgnoreCase("")) {
							member.dn = value;
						}
						if (name.equalsIgnoreCase(StringDecoder.decode(""))) {
							member.name = value;
						}
						if (name.equalsIgnoreCase("")) {
							member.displayName = value;
						}
						// Only non-empty values are split on a decoded separator.
						if (name.equalsIgnoreCase(StringDecoder.decode("")) && value != null && !value.isEmpty()) {
							try {
								String[] address = value.toString().split(StringDecoder.decode(""));
								for (String a : address) {
									if (a.toLowerCase().startsWith(StringDecoder.decode(""))) {
										// For each piece whose lower-cased form starts with the
										// decoded prefix, the first three characters are dropped
										// and the rest is trimmed.
										member.addEmail(a.substring(3).trim());
									}
								}
							} catch (Throwable t) {
								// Any Throwable while splitting is logged at level 40000 with its
								// message, and the remaining attributes are still processed.
								Logger2.log(40000, this, StringDecoder.decode("") + t.getMessage());
							}
						}
						if (name.equalsIgnoreCase(StringDecoder.decode(""))) {
							member.addEntry(value);
						}
						if (name.equalsIgnoreCase(StringDecoder.decode(""))) {
							member.setAddress(value);
						}
						if (name.equalsIgnoreCase(StringDecoder.decode(""))) {
							// Member values pass the normalizeAddress check and are added
							// lower-cased.
							String s = normalizeAddress(value);
							if (s != null) {
								member.addMember(s);
							}
						}						
					}
				}
				// A contact is kept only if at least one of dn, displayName or name was set.
				if (member.dn != null || member.displayName != null || member.name != null) {
					al.add(member);
				}
			}
		} catch (NamingException e) {
			// Return the entries collected so far
		} catch (DirectoryException e) {
			throw new DirectoryException(e.getMessage());
		}
		return al;		
	}	
	
	/**
	 * 
	 * @return the JNDI environment
	 */
	public Hashtable<String, String> getEnvironment() {
		// Returns the field itself, so a caller's changes alter the environment later searches
		// use.
		return environment;
	}
	
	/**
	 * Demonstration run: sets decoded connection values, connects, lists groups with an empty
	 * filter, then switches the filter and lists contacts.
	 */
	public static void main(String[] args) {	
		LdapClient ldapClient = new LdapClient();
		ldapClient.setProviderUrl(StringDecoder.decode(""));
		ldapClient.setPrincipal(StringDecoder.decode(""), "");
		ldapClient.setPassword("");

		try {
			ldapClient.connect();
			ldapClient.setBaseDn(StringDecoder.decode(""));
			ldapClient.setFilter("");
			Vector<GroupEntry> groups = ldapClient.listGroups();
			System.out.println(StringDecoder.decode("") + groups.size());
			for(int i = 0; i < groups.size(); i++) {
				System.out.println(StringDecoder.decode("") + groups.get(i));
			}
			
			ldapClient.setFilter(StringDecoder.decode(""));
			List<DirectoryEntry> list = ldapClient.listContacts();
			for(int i = 0; i < groups.size(); i++) {
				System.out.println(StringDecoder.decode("") + groups.get(i));
				System.out.println(StringDecoder.decode("") + list.get(i).isFlagged());
				System.out.println(StringDecoder.decode("") + list.get(i).getDomain());
			}
			
			
		} catch (DirectoryException e) {
			e.printStackTrace();
		}	
	}
	
	public String getFilter() {
		return filter;
	}
	
	public void setHost(String host) {
		this.host = host;
	}
	
	public void setBindName(String bindName) {
		this.bindName = bindName;
	}
}
