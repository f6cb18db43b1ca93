/*
 * Implements DirectoryClient over JNDI. Each directory-backed method opens its own
 * InitialLdapContext through openContext, runs a subtree search and walks each returned entry's
 * attributes to fill an LdapEntry with mail, uid, displayName and givenName. authenticate and
 * lookupRecord stop at the first entry whose uid matches the expected user and close the context
 * there. searchRecords collects every entry that has a mail attribute, and searchGroups and
 * listMembers reduce its result to uids or primary e-mails. The class keeps no fields, so calls
 * share no state; listAliases, resolveEntries, searchAttributes and searchUsers never contact the
 * directory.
 */
package com.velronia.ldap;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.perflog.PerfLog;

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
import javax.naming.ldap.Rdn;

import unnamed.StringDecoder;

/**
 * **************************************************************************************************** LDAP
 * implementation of the directory client.
 * <p>
 * ****************************************************************************************************
 */

public class LdapDirectory implements DirectoryClient {

	@Override
	public List<String> listAliases(String alias) throws ErrorCodeException {
		// Returns a fresh empty list without contacting the directory, so callers can iterate the
		// result without a null check.
		return new ArrayList<String>();
	}

	@Override
	public List<LdapResult> resolveEntries(String domainUser, String domainPassword, String domain, String server,
			List<LdapEntry> members) throws ErrorCodeException {
		// Returns null rather than a list, so any caller must check for null before iterating.
		return null;
	}

	/**************************************************************************************************
	 * Builds the security principal from the two given parts. *
	 **************************************************************************************************/
	private String buildDn(String password, String nickFilter) {
		// Rdn.escapeValue escapes characters such as commas, plus signs and backslashes in the
		// value passed as password so it stays a single RDN value; nickFilter is appended
		// unescaped and must already be a valid name fragment.
		return StringDecoder.decode("") + Rdn.escapeValue(password) + StringDecoder.decode("") + nickFilter;
	}

	/**************************************************************************************************
	 * Checks whether the directory holds an entry for the given user whose uid matches the user used to bind;
	 * false without binding when the password is empty.
	 **************************************************************************************************/
	@Override
	public boolean authenticate(String userId, String domainTree, String domainUser, String domainPassword,
			String server, String domain) throws ErrorCodeException {
		// The empty password is rejected before any bind, because with simple authentication an
		// empty credential is commonly treated as an unauthenticated bind that succeeds, which
		// would make any user look valid.
		if (domainPassword == null || domainPassword.isEmpty()) {
			return false;
		}

		// S is the search base: a decoded prefix followed by the domain argument.
		String S = StringDecoder.decode("") + domain;
		try {
			SearchControls constraints;
			NamingEnumeration entries;
			SearchResult result;

			// -----------------------------------------------------------------------------------
			// Open a connection to the directory with the given credentials.
			// -----------------------------------------------------------------------------------

			DirContext ctx = openContext(server, domainUser, domainPassword, domain);
			// Subtree scope covers the base entry and every entry below it, so matches in nested
			// containers are found.
			constraints = new SearchControls();
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

			// The user id is lower-cased and filter-escaped before it is placed between the
			// decoded filter prefix and suffix, so '*' or '(' in the id cannot change the filter's
			// structure; for example 'a*b' becomes 'a\2ab'. userId must not be null.
			String filter = StringDecoder.decode("") + escapeFilterValue(userId.toLowerCase())
					+ StringDecoder.decode("");

			// Results are read in the order the server returns them, and the loop ends early at
			// the first valid entry.
			for (entries = ctx.search(S, filter, constraints); entries.hasMoreElements();) {

				result = (SearchResult) entries.next();
				Attributes attribs = result.getAttributes();
				LdapEntry entry = new LdapEntry();

				// An entry returned without attributes is skipped and can never validate.
				if (attribs != null) {

					boolean isValid = false;
					NamingEnumeration all = attribs.getAll();

					// The label lets the null check below skip one attribute; enu and all refer to
					// the same enumeration.
					Attributes: for (NamingEnumeration enu = all; all.hasMoreElements();) {

						Attribute attr = (Attribute) enu.next();
						String attrName = attr.getID();
						// Only the first value decides whether the attribute is considered, and
						// the cast expects the attributes to hold String values.
						String supplement = (String) attr.get(0);
						if (supplement == null)
							continue Attributes;

						// Every mail value goes into the alternate set; this method never sets the
						// primary mail.
						if (attrName.equalsIgnoreCase("mail")) {
							for (NamingEnumeration enumerator = attr.getAll(); enumerator.hasMoreElements();)
								entry.addMail(enumerator.nextElement().toString());
						} else if (attrName.equalsIgnoreCase("uid")) {
							entry.setUid(supplement.toString());
							// The hit counts only when its uid equals the bind user name, ignoring
							// case, so matching the searched userId alone is not enough; for
							// example a uid of 'JDoe' with domainUser 'jdoe' validates.
							if (entry.getUid().equalsIgnoreCase(domainUser))
								isValid = true;
						} else if (attrName.equalsIgnoreCase("displayName"))
							entry.setDisplayName(supplement.toString());
						else if (attrName.equalsIgnoreCase("givenName"))
							entry.setGivenName(supplement.toString());
					}

					// Success needs both a bind that openContext accepted with the given password
					// and the uid match; the context is closed before returning.
					if (isValid) {
						ctx.close();
						return true;
					}
				}
			}
			// Reached when no entry validated; the context is closed before falling through to
			// false.
			ctx.close();
		} catch (NamingException ex) {
			// Naming failures, including a rejected bind, are logged twice, once under the
			// 'LdapCommunication' category and once under this object, and then end in false
			// instead of propagating.
			PerfLog.logAt(10000, "LdapCommunication", StringDecoder.decode("") + ex.getMessage());
			PerfLog.logAt(40000, this, StringDecoder.decode("") + ex.getMessage());
		}
		// ---------------------------------------------------------------------------------------
		// No matching entry was found.
		// ---------------------------------------------------------------------------------------
		return false;
	}

	@Override
	public LdapEntry lookupRecord(String userId, String domainTree, String domainUser, String server,
			String domain) {
		// The search base places the RDN-escaped user id between a decoded prefix and separator,
		// followed by the domain.
		String S = StringDecoder.decode("") + Rdn.escapeValue(userId) + StringDecoder.decode("") + domain;
		try {
			SearchControls constraints;
			NamingEnumeration entries;
			SearchResult result;

			DirContext ctx = openContext(server, userId, domainTree, domain);
			constraints = new SearchControls();
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

			// The filter is a fixed decoded string, so the search is narrowed only through the
			// base S.
			String filter = StringDecoder.decode("");

			for (entries = ctx.search(S, filter, constraints); entries.hasMoreElements();) {

				result = (SearchResult) entries.next();
				Attributes attribs = result.getAttributes();
				LdapEntry entry = new LdapEntry();

				if (attribs != null) {

					boolean isValid = false;
					NamingEnumeration all = attribs.getAll();

					Attributes: for (NamingEnumeration enu = all; all.hasMoreElements();) {

						Attribute attr = (Attribute) enu.next();
						String attrName = attr.getID();
						String supplement = (String) attr.get(0);
						if (supplement == null)
							continue Attributes;

						if (attrName.equalsIgnoreCase("mail")) {

							// The first value becomes the primary e-mail, the others are kept as alternates.
							enumerateValues: for (NamingEnumeration enumerator = attr.getAll(); enumerator
									.hasMoreElements();) {
								String sm = enumerator.nextElement().toString();

								// The first mail value becomes the primary mail and later ones go
								// into the alternate set; values a@x then b@x give mail a@x and
								// alternates {b@x}.
								if (entry.mail == null) {
									entry.mail = sm;
									continue enumerateValues;
								}
								entry.addMail(sm);
							}

						} else if (attrName.equalsIgnoreCase("uid")) {
							entry.setUid(supplement.toString());
							// Here validity compares the uid with userId itself, ignoring case.
							if (entry.getUid().equalsIgnoreCase(userId))
								isValid = true;
						} else if (attrName.equalsIgnoreCase("displayName"))
							entry.setDisplayName(supplement.toString());
						else if (attrName.equalsIgnoreCase("givenName"))
							entry.setGivenName(supplement.toString());
					}

					// Returns the first matching entry; later search results are not read.
					if (isValid) {
						ctx.close();
						return entry;
					}
				}
			}
			ctx.close();
		} catch (NamingException ex) {
			// Errors are logged and end in null, the same result as no match, so a caller cannot
			// tell a failed connection from an unknown user.
			PerfLog.logAt(10000, "LdapCommunication", StringDecoder.decode("") + ex.getMessage());
			PerfLog.logAt(40000, this, StringDecoder.decode("") + ex.getMessage());
		}
		return null;
	}

	@Override
	public List<String> searchGroups(String userId, String domainTree, String domainUser, String domainPassword,
			boolean full) throws ErrorCodeException {
		List<String> list = new ArrayList<String>();
		List<LdapEntry> children = searchRecords(userId, domainTree, domainUser, domainPassword);
		int ct;
		// i and ct always advance together, so children.get(ct) reads the entries in order.
		for (int i = ct = 0; i < children.size(); ++i) {

			LdapEntry entry = (LdapEntry) children.get(ct);
			// When full is set, an entry without a primary mail is logged and left out; otherwise
			// its uid is added even if that uid is null.
			boolean isEmptyEmail = (full) && (entry.mail == null);
			if (isEmptyEmail) {
				PerfLog.logAt(20000, this,
						StringDecoder.decode("") + entry.uid + StringDecoder.decode(""));
			} else
				list.add(entry.uid);
			++ct;
		}
		return list;
	}

	/**************************************************************************************************
	 * Returns the entries found under the domain that carry at least one e-mail address. *
	 **************************************************************************************************/
	@Override
	public List<LdapEntry> searchRecords(String server, String domainUser, String domainPassword, String domain)
			throws ErrorCodeException {
		List<LdapEntry> list = new ArrayList<LdapEntry>();
		// The search base is a decoded prefix followed by the domain argument, as in authenticate.
		String S = StringDecoder.decode("") + domain;
		try {
			SearchControls constraints;
			NamingEnumeration entries;
			SearchResult result;

			DirContext ctx = openContext(server, domainUser, domainPassword, domain);
			constraints = new SearchControls();
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

			// A fixed decoded filter is used; every entry it matches under the base is examined.
			String filter = StringDecoder.decode("");

			for (entries = ctx.search(S, filter, constraints); entries.hasMoreElements();) {

				result = (SearchResult) entries.next();
				Attributes attribs = result.getAttributes();
				LdapEntry entry = new LdapEntry();

				if (attribs != null) {

					boolean isValid = false;
					NamingEnumeration all = attribs.getAll();

					Attributes: for (NamingEnumeration enu = all; all.hasMoreElements();) {

						Attribute attr = (Attribute) enu.next();
						String attrName = attr.getID();
						String supplement = (String) attr.get(0);
						if (supplement == null)
							continue Attributes;

						if (attrName.equalsIgnoreCase("mail")) {

							// The first value becomes the primary e-mail, the others are kept as alternates.
							enumerateValues: for (NamingEnumeration enumerator = attr.getAll(); enumerator
									.hasMoreElements();) {
								String sm = enumerator.nextElement().toString();
								if (entry.mail == null) {
									entry.mail = sm;
									continue enumerateValues;
								}
								entry.addMail(sm);
							}
							// Having a mail attribute with a non-null first value is what makes an
							// entry valid here; uid is not checked, so entries without one are
							// still returned.
							isValid = true;
						} else if (attrName.equalsIgnoreCase("uid")) {
							entry.setUid(supplement.toString());
						} else if (attrName.equalsIgnoreCase("displayName"))
							entry.setDisplayName(supplement.toString());
						else if (attrName.equalsIgnoreCase("givenName"))
							entry.setGivenName(supplement.toString());
					}

					if (isValid) {
						// Entries are added in the order the server returns them.
						list.add(entry);
					}
				}
			}
			ctx.close();
		} catch (NamingException ex) {
			// Unlike the other searches, a NamingException is rethrown as ErrorCodeException with
			// the original kept as the cause.
			throw new ErrorCodeException(ex.getMessage(), ex);
		}
		return list;
	}

	@Override
	public List<String[]> searchAttributes(String server, String domain, String domainTree, String domainUser)
			throws ErrorCodeException {
		List<String[]> list = new ArrayList<String[]>();
		// Builds a single two-element row from decoded text, the second element ending with
		// domainUser; the directory is not queried.
		String[] ar = new String[] { StringDecoder.decode(""), StringDecoder.decode("") + domainUser };
		list.add(ar);
		return list;
	}

	@Override
	public List<String> searchUsers(String userId, String domainTree, String domainUser, String domainPassword)
			throws ErrorCodeException {
		// Returns null rather than a list, so callers must check before iterating.
		return null;
	}

	/**************************************************************************************************
	 * Returns the primary e-mails of the entries found by searchRecords, skipping entries without one.
	 **************************************************************************************************/
	@Override
	public List<String> listMembers(String userId, String domainUser, String domain, String domainPassword)
			throws ErrorCodeException {
		List<String> list = new ArrayList<String>();
		// The order of entries in the result follows searchRecords.
		List<LdapEntry> children = searchRecords(userId, domainUser, domain, domainPassword);
		int ct = 0;
		for (int i = 0; i < children.size(); ++i, ++ct) {
			// Entries whose primary mail is null are skipped; the rest contribute that mail, so
			// the result can be shorter than the entry list.
			boolean isValidMail = ((LdapEntry) children.get(ct)).getMail() != null;
			LdapEntry entry = (LdapEntry) children.get(ct);
			if (isValidMail)
				list.add(entry.getMail());
		}

		return list;
	}

	private DirContext openContext(String server, String domainTree, String domain, String domainUser)
			throws NamingException {

		// -----------------------------------------------------------------------------------
		// Open a connection to the directory with simple authentication.
		// -----------------------------------------------------------------------------------
		String url = "ldap://" + server;
		// The bind principal comes from buildDn applied to the second and fourth parameters; the
		// third parameter goes into the environment as its own entry.
		String authentication = buildDn(domainTree, domainUser);
		// The environment keys are decoded strings; besides the URL, the 'simple' mechanism and
		// the principal, one entry carries the value passed as domain.
		Properties p = new Properties();
		p.put(StringDecoder.decode(""), StringDecoder.decode(""));
		p.put(StringDecoder.decode(""), url);
		p.put(StringDecoder.decode(""), "simple");
		p.put(StringDecoder.decode(""), authentication);
		p.put(StringDecoder.decode(""), domain);
		// Creating the context connects and binds at once, so a rejected bind or an unreachable
		// server surfaces here as NamingException; no request controls are passed.
		return new InitialLdapContext(p, null);
	}

	/**
	 * Escapes the characters that have a meaning in LDAP search filters.
	 */
	private static String escapeFilterValue(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		// Each special character becomes a backslash followed by its two-digit hex code, so 'a(b)'
		// becomes 'a\28b\29'; all other characters, including non-ASCII ones, are copied
		// unchanged.
		for (char ch : value.toCharArray()) {
			switch (ch) {
			// Backslash is escaped as well; otherwise a backslash in the input would begin a
			// spurious escape sequence in the filter.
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
			// A NUL character is escaped so it cannot end or corrupt the filter string.
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(ch);
			}
		}
		return sb.toString();
	}

}
