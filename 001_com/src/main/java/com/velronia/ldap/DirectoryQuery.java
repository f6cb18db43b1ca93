/*
 * Wraps an LdapClient: connect opens it with server, principal, password and base DN. searchFlags
 * or loadAll then set a filter on the client before each list call and keep the results in fields
 * for the getters. findUsersByGroup and findUsersByDomain filter the stored user list in memory,
 * so they need an earlier searchFlags run with USERS.
 */
package com.velronia.ldap;

import unnamed.StringDecoder;

import java.util.List;
import java.util.Vector;

public class DirectoryQuery {

	private String userFilter =
		"(&(objectCategory=Person)(objectClass=User))";

	private String groupFilter =
		"(&(objectCategory=Group)(objectClass=group))";

	/**
	 * Used as the search filter for MEMBERS lookups in searchFlags; it starts as an empty string
	 * and has no setter here.
	 */
	private String memberAttribute = "";
	/**
	 * Bit flags for searchFlags that can be combined: GROUPS|USERS = 3 loads groups and users but
	 * not members.
	 */
	public static final int GROUPS =1;
	public static final int USERS = 2;
	public static final int MEMBERS = 4;

	private LdapClient connection;
	private List<GroupEntry>  groups;
	private List<DirectoryEntry> userEntries;
	private List<DirectoryMember> groupMembers;
	private String lastDn;

   /**
    * These lists, like groups and userEntries, stay null until loadAll or searchFlags fills them.
    */
   private List<LdapPerson> personResults  , customRecipientResults , userResults ;
   private String personFilter  = "(&(objectClass=Person)(objectClass=organizationalPerson))";
   private String customRecipientFilter  = "(&(objectClass=Person)(objectClass=custom-recipient))";
   private String groupOfNamesFilter  = "(&(objectClass=Person)(objectClass=groupOfNames))";

   public DirectoryQuery() {
	}

	public List<DirectoryEntry> getUsers() {
		return userEntries;
	}

	public List<GroupEntry> getGroups() {
		return groups;
	}

	public List<DirectoryMember> getMembers() {
		return groupMembers;
	}

	public void connect(String server, String domain, String authenticatedPassword, String authenticatedDn) throws DirectoryException {
		this.connection = new LdapClient();
		connection.setProviderUrl(server);
		connection.setPrincipal(domain, "");
		connection.setPassword(authenticatedPassword);
		connection.setBaseDn(authenticatedDn);
		this.lastDn = authenticatedDn;
		connection.connect();
	}
    public String getLastDn() {
        return lastDn;
    }
   public List<LdapPerson> getPersonResults() {
      return personResults;
   }
   public List<LdapPerson> getCustomRecipientResults() {
      return customRecipientResults;
   }
   public List<LdapPerson> getUserResults() {
      return userResults;
   }

   public String getGroupFilter() {
		return groupFilter;
	}
	public String getPersonFilter() {
		return userFilter;
	}
	public String getMemberAttribute() {
		return memberAttribute;
	}

   /*
    * Finds all contacts for a particular group
    */
	public Vector<DirectoryEntry> findUsersByGroup(String groupName) {
		Vector<DirectoryEntry> matches = new Vector<DirectoryEntry>();
		for (int i=0;i < userEntries.size();i++) {
			DirectoryEntry ldapUser = userEntries.get(i);
			Vector emails = ldapUser.getEmails();
			if (!emails.isEmpty()) {
				// A user matches when any email, trimmed, equals groupName ignoring case; the
				// break adds each user at most once.
				for (int j=0;j < emails.size();j++) {
					String em = (String)emails.get(j);
					if (em.trim().equalsIgnoreCase(groupName)) {
						matches.add(ldapUser);
						break;
					}
				}
			}
		}
		return matches;
	}
	public Vector<DirectoryEntry> findUsersByDomain(String domain) {
		Vector<DirectoryEntry> matches = new Vector<DirectoryEntry>();
		for (int i=0;i < userEntries.size();i++) {
			DirectoryEntry ldapUser = userEntries.get(i);
			String em = null;
			// Only entries flagged through addEntry are compared, and getDomain lowercases their
			// stored address as a side effect.
			if (ldapUser.isFlagged()) {
				em = ldapUser.getDomain();
				if (em!=null && em.equalsIgnoreCase(domain)) {
					matches.add(ldapUser);
				}
			}
		}
		return matches;
	}


	public void search() throws DirectoryException {
      // Without a prior connect there is nothing to close, so a DirectoryException is thrown
      // instead.
      if (connection==null)
         throw new DirectoryException( StringDecoder.decode(""));
      connection.close();
   }
   public void loadAll() throws DirectoryException {
      // Each filter is state on the shared client and must be set before its listUsers call; this
      // order decides which list lands in which field.
      connection.setFilter(groupOfNamesFilter);
      personResults = connection.listUsers();
      connection.setFilter(customRecipientFilter);
      customRecipientResults   = connection.listUsers();
      connection.setFilter(personFilter);
      userResults = connection.listUsers();
   }

	public void searchFlags(int flags) throws DirectoryException {
		// Each bit is tested on its own, so one call can run up to three searches, each replacing
		// the earlier list.
		if ((flags & DirectoryQuery.GROUPS)== DirectoryQuery.GROUPS) {
			connection.setFilter(groupFilter);
			groups =  connection.listGroups();
		}
		if ((flags & DirectoryQuery.USERS)==DirectoryQuery.USERS) {
			connection.setFilter(userFilter);
			userEntries =  connection.listContacts();
		}
		if ((flags & DirectoryQuery.MEMBERS)==DirectoryQuery.MEMBERS) {
			connection.setFilter(memberAttribute);
			groupMembers = connection.listEntries();
		}
	}

}
