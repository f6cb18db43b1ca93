/*
 * Wraps one LdapDirectory2 connection and caches the lists its searches return. open builds and
 * connects the connection and must come first. The load methods then point the shared connection
 * at a filter string via setBaseDn before each search and store the results. The getters return
 * these lists as stored, and each is null until loaded. The find methods scan the cached users
 * list, which only loadAttributes with SCOPE_ONE set fills.
 */
package com.velronia.ldap;

import java.util.List;
import java.util.Vector;

public class DirectorySearch {

	private String dn;
	public final static int SCOPE_BASE = 1;
	public final static int SCOPE_ONE = 2;
	public final static int SCOPE_SUBTREE = 4;
	private List<LdapEntry2> entries;
	private List<LdapEntry2> groups;
	private List<LdapEntry2> recipients;
	/**
	 * These filter strings are handed to setBaseDn before searches; baseDn stays empty and is used
	 * for the searchGroups call.
	 */
	private String personFilter = "(&(objectCategory=Person)(objectClass=User))";
	private String groupsFilterDefault = "(&(objectCategory=Group)(objectClass=group))";
	private String baseDn = "";
	private List<LdapResult> attributes;
	private List<LdapEntry> users;
	private List<LabelledCode> searchItems;
	private LdapDirectory2 connection;
	private String contactFilter = "(&(objectClass=Person)(objectClass=organizationalPerson))";
	private String groupFilter = "(&(objectClass=Person)(objectClass=custom-recipient))";
	private String userFilter = "(&(objectClass=Person)(objectClass=groupOfNames))";
	
	public String getBaseDn() {
		return baseDn;
	}
	
	public List<LabelledCode> getSearchItems(){
		return searchItems;
	}
	
	
	public String getPersonFilter() {
		return personFilter;
	}
	public DirectorySearch() {
		super();
	}
	public List<LdapEntry> getUsers() {
		return users;
	}
	/**
	 * Returns the users having an alias equal to the given value, ignoring case and surrounding blanks.
	 */
	public Vector<LdapEntry> findUsersByValue(String sValue) {

		Vector<LdapEntry> records = new Vector<LdapEntry>();  
		// Throws NullPointerException if users was never loaded. Only the alias is trimmed, so an
		// sValue with surrounding blanks matches nothing. The break adds each user at most once.
		for (int i=0; i < users.size(); i++) {
			LdapEntry record = (LdapEntry) users.get( i );
			Vector values = null;
			if ((values = record.getAliases()).isEmpty() == false) {
				for (int j = 0; j < values.size(); j++) {
					String val = (String) values.get( j );
					if (val.trim().equalsIgnoreCase( sValue )) {
						records.add(record);
						break;
					}
				}
			}                
		}
		return records;
	}
	public Vector<LdapEntry> findUsersByAttribute(String property) {
		Vector<LdapEntry> records = new Vector<LdapEntry>();  
		for (int i=0; i < users.size(); i++) {
			LdapEntry record = users.get( i );
			String value = null;
			// Users whose isPersonFlag is false or whose extractSegment is null are skipped.
			if( record.isPersonFlag() && (value = record.extractSegment()) != null ) {
				if( value.equalsIgnoreCase( property) ) {
					records.add(record);
				}
			}
		}
		return records;
	}
	public List<LdapResult> getAttributes() {
		return attributes;
	}


	/**
	 * Creates the connection and connects it.
	 * @param hostUrl
	 * @param auth
	 * @param user
	 * @param dn
	 * @throws LookupException
	 */
	public void open(String hostUrl, String auth, String user, String dn) throws LookupException
	{
		// A fresh LdapDirectory2 is built on each call; dn goes to setFilter and is also kept for
		// getDn.
		connection = new LdapDirectory2();
		connection.setProviderUrl( hostUrl );
		connection.setEnvironmentEntry( auth, "" );
		connection.setCredentials( user );
		connection.setFilter( dn );
		this.dn = dn;
		connection.connect();   	
	}

   /**
     * 
     * Loads the various types of attributes
     * @param iAttribute can be a combination of
     * <code>SCOPE_ONE, SCOPE_SUBTREE, SCOPE_BASE</code> 
     * @throws LookupException
     */
	public void loadAttributes( int iAttribute ) throws LookupException{
		
		// load all groups available
		if( (iAttribute & SCOPE_BASE) == SCOPE_BASE){
			// The flags are bits, so each branch runs independently, in the order base, one,
			// subtree. For example, iAttribute 5 loads attributes and searchItems but leaves users
			// untouched. Each branch sets its own base first because the connection keeps the last
			// value set.
			connection.setBaseDn( groupsFilterDefault );
			attributes = connection.searchAccounts(); 
		}
        if( (iAttribute & SCOPE_ONE) == SCOPE_ONE ){
        	
        	connection.setBaseDn( personFilter );
        	users = connection.searchEntries();
        	
        }
        if( (iAttribute & SCOPE_SUBTREE) == SCOPE_SUBTREE ){
        	
        	connection.setBaseDn( baseDn );
        	searchItems = connection.searchGroups();
        }
        
	}
	
	
	/**
	 * Utility method - just calls the close method
	 * @throws LookupException
	 */
	public void connect() throws LookupException{
		// Throws LookupException when open has never been called.
		if( this.connection == null ){
			throw new LookupException( unnamed.A.j("") );
		}
		connection.close();
	}
	
	
	public String getGroupsFilter() {
		return this.groupsFilterDefault;
	}
	
	public String getDn() {
		return dn;
	}
	
	
	public List<LdapEntry2> getEntries() {
		return entries;
	}
	
	
	
	
	/**
	 * 
	 * Loads the entries, recipients and groups from an LDAP connection
	 * @throws LookupException
	 */
	public void loadAllEntries() throws LookupException{
		
		// Each setBaseDn must directly precede its searchContacts call, or the previous filter
		// would be reused. userFilter fills entries, groupFilter fills groups and contactFilter
		// fills recipients.
		connection.setBaseDn( userFilter );
		entries = connection.searchContacts();
		
		connection.setBaseDn( groupFilter );
		groups = connection.searchContacts();
		
		connection.setBaseDn( contactFilter );
		recipients = connection.searchContacts();
	}
	public List<LdapEntry2> getRecipients() {
		return recipients;
	}
	public List<LdapEntry2> getGroups() {
		return groups;
	}
	
	

}
