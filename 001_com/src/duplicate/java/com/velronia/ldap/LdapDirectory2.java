/*
 * Reads people and their mail addresses from an LDAP directory through JNDI. Each query opens a
 * new context through openContext with a simple bind, runs a subtree search, and copies the mail,
 * uid, displayName and givenName attributes of each result into a DirectoryEntry. searchEntries is
 * the shared collector, and listGroups and listUsers reduce its results to lists of strings.
 * findUser and authenticate run their own search loops and stop at the first entry whose uid
 * matches a given name. searchEntries rethrows naming failures as AppException, while findUser and
 * authenticate log them and return a no-match value.
 */
package com.velronia.ldap;

import com.velronia.errors.AppException;
import com.velronia.core.log.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;

import unnamed.StringDecoder;

/**
 * This class talks to LDAP server using JNDI.
 */
public class LdapDirectory2 implements LdapService {

	@Override
	public List<String> listGroups(String domain, String agent, String pwd, String root) throws AppException {

		List<String> groups = new ArrayList<String>();

		// Any search failure propagates as AppException. Only entries that carried a mail
		// attribute arrive here, with the first mail value stored in dn.
		List<DirectoryEntry> resultWrapper = searchEntries(domain, agent, pwd, root);
		int maxGroup = resultWrapper.size();

		for (int k = 0; k < maxGroup; k++) {
			DirectoryEntry ge = (DirectoryEntry)resultWrapper.get(k);
			// Entries with no dn value are skipped, so the result can be shorter than the search
			// result.
			if (((DirectoryEntry)resultWrapper.get(k)).getDn() != null) {
				groups.add(ge.getDn());
			}
		}
		return groups;
	}

	@Override
	public java.util.List<String> listUsers(String domain, String agent, String pwd, String root, boolean emailRequired)
			throws AppException {

		List<String> users = new ArrayList<String>();

		List<DirectoryEntry> resultWrapper = searchEntries(domain, agent, pwd, root);
		int maxUser = resultWrapper.size();

		for (int k = 0; k < maxUser; k++) {

			DirectoryEntry ue = (DirectoryEntry)resultWrapper.get(k);

			// When emailRequired is set, entries with no primary mail are logged instead of added.
			// When it is unset, every name is added, including a null name from an entry without
			// uid.
			if (emailRequired && ue.dn == null) {
				Logger2.log(20000, this, StringDecoder.decode("") + ue.name + StringDecoder.decode(""));
			} else {
				users.add(ue.name);
			}
		}

		return users;
	}

	@Override
	public List<String[]> searchRows(String ldapServer, String user, String pwd, String default_root)
			throws AppException {

		List<String[]> pairs = new ArrayList<String[]>();
		// The single row is built without contacting the server. Element 0 is a decoded constant,
		// and element 1 is a decoded prefix followed by default_root.
		String[] pair = new String[2];
		pair[0] = StringDecoder.decode("");
		pair[1] = StringDecoder.decode("") + default_root;
		pairs.add(pair);
		return pairs;
	}

	@Override
	public List<String> listMembers(String ldapServer, String user, String pwd, String ouGroup) throws AppException {
		return null;
	}

	/**
	 * Returns the entry whose uid matches the given user name, or null if none is found.
	 */
	@Override
	public DirectoryEntry findUser(String username, String pwd, String searchParam, String ldapServer, String rootDn) {
		DirContext ctx = null;
		// The search base joins username and rootDn with decoded separators. The bind in
		// openContext uses the same username and pwd, so the lookup runs with the caller's own
		// credentials.
		String searchBase = StringDecoder.decode("") + username + StringDecoder.decode("") + rootDn;
		try {
			ctx = openContext(ldapServer, username, pwd, rootDn);

			SearchControls constraints = new SearchControls();
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String filter = StringDecoder.decode("");

			NamingEnumeration nenum = ctx.search(searchBase, filter, constraints);

			// Results are scanned in order. The first one whose uid equals username, ignoring
			// case, is returned after the context is closed.
			while (nenum.hasMoreElements()) {
				SearchResult result = (SearchResult)nenum.next();

				Attributes attrs = result.getAttributes();
				DirectoryEntry wrapper = new DirectoryEntry();
				if (attrs != null) {
					boolean okUser = false;
					for (NamingEnumeration agenc = attrs.getAll(); agenc.hasMoreElements();) {
						Attribute attrib = (Attribute)agenc.next();
						String id = attrib.getID();
						// Only the first value decides whether an attribute is skipped. An
						// attribute whose first value is null is ignored entirely.
						String value = (String)attrib.get(0);
						if (value == null) {
							continue;

						} else if (id.equalsIgnoreCase("mail")) {
							// Multiple values
							NamingEnumeration alls = attrib.getAll();
							while (alls.hasMoreElements()) {
								// The first mail value becomes dn and later values are added as
								// members. For example, values a and b give dn=a and members [b].
								String dn = alls.nextElement().toString();
								// Primary emails
								if (wrapper.dn == null) {
									wrapper.dn = dn;
								} else {
									// Alternate emails
									wrapper.addMember(dn);
								}
							}

						} else if (id.equalsIgnoreCase("uid")) {
							wrapper.setName(value.toString());
							if (wrapper.getName().equalsIgnoreCase(username)) {
								okUser = true;
							}

						} else if (id.equalsIgnoreCase("displayName")) {
							wrapper.setDisplayName(value.toString());

						} else if (id.equalsIgnoreCase("givenName")) {
							wrapper.setAddress(value.toString());
						}
					}
					// If success, then return
					if (okUser) {
						ctx.close();
						return wrapper;
					}
				}
			}
			ctx.close();

		} catch (NamingException e) {
			// A naming failure is logged at two levels and then falls through to return null, the
			// same result as finding no match.
			Logger2.log(10000, "LdapCommunication", StringDecoder.decode("") + e.getMessage());
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
		}
		return null;
	}

	@Override
	public List<String> listBaseDns(String domain) throws AppException {
		return new ArrayList<String>();
	}

	@Override
	public List<DirectoryEntry> searchEntries(String ldapServer, String user, String pwd, String searchBase)
			throws AppException {

		List<DirectoryEntry> directoryEntry = new ArrayList<DirectoryEntry>();
		// The search base is a decoded prefix followed by searchBase, while openContext builds the
		// bind DN from user and searchBase.
		String baseDn = StringDecoder.decode("") + searchBase;

		DirContext ctx = null;
		try {
			ctx = openContext(ldapServer, user, pwd, searchBase);

			SearchControls sctl = new SearchControls();
			sctl.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String filter = StringDecoder.decode("");

			NamingEnumeration nenum = ctx.search(baseDn, filter, sctl);
			while (nenum.hasMoreElements()) {
				SearchResult result = (SearchResult)nenum.next();

				Attributes attrs = result.getAttributes();
				DirectoryEntry wrapper = new DirectoryEntry();
				if (attrs != null) {
					boolean okUser = false;
					for (NamingEnumeration agenc = attrs.getAll(); agenc.hasMoreElements();) {
						Attribute attrib = (Attribute)agenc.next();
						String id = attrib.getID();
						String value = (String)attrib.get(0);
						if (value == null) {
							continue;

						} else if (id.equalsIgnoreCase("mail")) {
							// Multiple values
							NamingEnumeration alls = attrib.getAll();
							while (alls.hasMoreElements()) {
								String dn = alls.nextElement().toString();
								// Primary emails
								if (wrapper.dn == null) {
									wrapper.dn = dn;
								} else {
									// Alternate emails
									wrapper.addMember(dn);
								}
							}
							// Any mail attribute with a non-null first value marks the entry for
							// collection. Unlike findUser, uid is not compared here.
							okUser = true;

						} else if (id.equalsIgnoreCase("uid")) {
							wrapper.setName(value.toString());

						} else if (id.equalsIgnoreCase("displayName")) {
							wrapper.setDisplayName(value.toString());

						} else if (id.equalsIgnoreCase("givenName")) {
							wrapper.setAddress(value.toString());
						}
					}
					// Only entries with a mail attribute are collected
					if (okUser) {
						directoryEntry.add(wrapper);
					}
				}
			}
			ctx.close();

		} catch (NamingException e) {
			// Wrapping the exception means listGroups and listUsers receive an exception, not an
			// empty list, when the search fails.
			throw new AppException(e.getMessage(), e);
		}
		return directoryEntry;
	}

	@Override
	public List<GroupEntry> resolveMembers(String domain, String user, String pwd, String ou,
			List<DirectoryEntry> userEntries) throws AppException {
		return null;
	}

	private String buildBindDn(String adminUser, String host) {
		// Joins a decoded prefix, the user name, a decoded separator and the second argument.
		// openContext passes the base DN as that argument.
		return StringDecoder.decode("") + adminUser + StringDecoder.decode("") + host;
	}

	@Override
	public boolean authenticate(String username, String searchParam, String adminUser, String pwd, String ldapServer,
			String searchBase) throws AppException {
		// A null or empty password returns false before any bind is attempted.
		if (pwd == null || pwd.isEmpty()) {
			return false;
		}

		String baseDn = StringDecoder.decode("") + searchBase;

		DirContext ctx = null;
		try {
			ctx = openContext(ldapServer, adminUser, pwd, searchBase);

			SearchControls constraints = new SearchControls();
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

			// The username is lowercased and escaped before it is placed between the decoded
			// filter parts, so characters such as * or ( stay literal. For example, a*b becomes
			// a\2ab.
			String filter = StringDecoder.decode("") + escapeFilterValue(username.toLowerCase()) + StringDecoder.decode("");
			NamingEnumeration nenum = ctx.search(baseDn, filter, constraints);

			while (nenum.hasMoreElements()) {
				SearchResult result = (SearchResult)nenum.next();

				Attributes attrs = result.getAttributes();
				DirectoryEntry wrapper = new DirectoryEntry();
				if (attrs != null) {
					boolean okUser = false;
					for (NamingEnumeration agenc = attrs.getAll(); agenc.hasMoreElements();) {
						Attribute attrib = (Attribute)agenc.next();
						String id = attrib.getID();
						String value = (String)attrib.get(0);
						if (value == null) {
							continue;

						} else if (id.equalsIgnoreCase("mail")) {
							// Multiple values
							NamingEnumeration alls = attrib.getAll();
							while (alls.hasMoreElements()) {
								String dn = alls.nextElement().toString();
								// Here every mail value goes to members and dn is never set.
								wrapper.addMember(dn);
							}

						} else if (id.equalsIgnoreCase("uid")) {
							wrapper.setName(value.toString());
							// Success depends on a result's uid matching adminUser, ignoring case.
							// The first such result closes the context and returns true.
							if (wrapper.getName().equalsIgnoreCase(adminUser)) {
								okUser = true;
							}

						} else if (id.equalsIgnoreCase("displayName")) {
							wrapper.setDisplayName(value.toString());

						} else if (id.equalsIgnoreCase("givenName")) {
							wrapper.setAddress(value.toString());
						}
					}
					// If success, then return
					if (okUser) {
						ctx.close();
						return true;
					}
				}
			}
			ctx.close();

		} catch (NamingException e) {
			// Any naming failure, including a bind rejected by the server, is logged, and the
			// method returns false.
			Logger2.log(10000, "LdapCommunication", StringDecoder.decode("") + e.getMessage());
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
		}
		return false;
	}

	/**
	 * Replaces backslash, asterisk, both parentheses and NUL with a backslash followed by two hex
	 * digits, so they match literally inside a search filter. All other characters pass through
	 * unchanged.
	 */
	private static String escapeFilterValue(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '*':
				sb.append("\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private DirContext openContext(String ldapUrl, String username, String password, String baseDn)
			throws NamingException {
		// The scheme is prepended here, so callers pass a bare host or host:port.
		ldapUrl = "ldap://" + ldapUrl;
		String bindDn = buildBindDn(username, baseDn);
		Properties props = new Properties();
		props.put(StringDecoder.decode(""), StringDecoder.decode(""));
		props.put(StringDecoder.decode(""), ldapUrl);
		// The environment keys come from decoded strings. With simple authentication, the bind DN
		// and password are sent as given.
		props.put(StringDecoder.decode(""), "simple");
		props.put(StringDecoder.decode(""), bindDn);
		props.put(StringDecoder.decode(""), password);
		// The caller owns the returned context and must close it.
		return new InitialLdapContext(props, null);
	}

}
