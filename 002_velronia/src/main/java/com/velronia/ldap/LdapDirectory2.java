/*
 * Runs LDAP searches through JNDI in two styles. In the stateful style, the constructor seeds a
 * shared environment table and search controls, and setters change the server, credentials, filter
 * and base DN. Each of the four search methods then sets its own returned attributes, runs an
 * LdapSearcher over baseDn and filter, and copies each attribute value onto a fresh result object.
 * In the LdapService style, each method takes the server, user and password as arguments, opens
 * its own context through openContext, searches, and closes it. main shows the order: configure,
 * connect, then search.
 */
package com.velronia.ldap;

import com.velronia.errors.AppException;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.perflog.PerfLog;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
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
import javax.naming.ldap.InitialLdapContext;

import unnamed.StringDecoder;

/**
 * Runs searches against an LDAP directory and maps the returned attributes
 * to result objects.
 */
public class LdapDirectory2 implements LdapService {

  /**
   * Search filter shared by all four stateful search methods; it is changed only through
   * setFilter.
   */
  private String    filter;
  /**
   * Search root for the stateful searches; it starts empty until setBaseDn is called.
   */
  private String    baseDn        = "";
  private String    principal;
  /**
   * Assigned only in connect and released in close.
   */
  private DirContext      context;
  /**
   * Shared by every stateful search, and each one overwrites the returned attributes, so the list
   * from the last call stays in effect until the next search replaces it.
   */
  private SearchControls  searchControls;
  /**
   * JNDI environment that connect passes to InitialDirContext; setProviderUrl, setCredentials and
   * setEnvironmentEntry write into it, and getEnvironment hands out this same table.
   */
  private Hashtable<String,String> environment;
  private String server;

  public LdapDirectory2() {
    searchControls = new SearchControls();            
    environment = new Hashtable<String, String>();
    environment.put( unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""));
    environment.put( unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""));
    environment.put( unnamed.StringDecoder.decode(""), "");
    // Subtree scope makes each search cover the base entry and everything below it, not just its
    // direct children.
    searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
    // JNDI time limits are in milliseconds, so the server gets 100 ms per search.
    searchControls.setTimeLimit(100);
  }
  /**
   * Returns a list of {@link LdapResult}
   * @throws LookupException
   */
  
  public Vector<LdapResult> searchAccounts() throws LookupException{
    
    // Search attributes.  These are the attributes we would like to get.
    searchControls.setReturningAttributes( new String[] { unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""),
                                                          unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""), "" });
    
    // ne walks the search results and att walks the attributes of the current result.
    NamingEnumeration ne = null,att =null; 
    Attributes attrs = null;
    LdapResult sres = null;
    Attribute a = null;
    Vector v = new Vector();
    
    try {
      // The loop has no step clause; it advances through next() in the body and ends at the break
      // once hasMore reports no further results.
      for (ne = new LdapSearcher( this,searchControls).search(baseDn,filter); ne != null; ) {
        if ( !ne.hasMore()){
          break;
        }
        
        
        SearchResult sr = (SearchResult)ne.next();
        
        
        attrs = sr.getAttributes();
        
        // Each search result gets a new LdapResult, so values never carry over from one directory
        // entry to the next.
        sres = new LdapResult();
        if(attrs != null) {
          
          for(att = attrs.getAll();att.hasMoreElements();){
            a = (Attribute)att.next();
            
            String key = a.getID();                                         

            
            // Multi-valued attributes are walked value by value, so the single-valued fields keep
            // the last value seen, while members collects every value.
            for (Enumeration value = a.getAll();value.hasMoreElements();){                             
              String val = (String)value.nextElement();
              // The tests are separate ifs rather than else-ifs, so a key is checked against every
              // constant, and matching is case-insensitive.
              if(key.equalsIgnoreCase(unnamed.StringDecoder.decode("")))     sres.cn = val;
              if(key.equalsIgnoreCase(unnamed.StringDecoder.decode("")))     sres.dn = val;
              if(key.equalsIgnoreCase(unnamed.StringDecoder.decode("")))     sres.name = val;                        
              if(key.equalsIgnoreCase(""))   sres.userId = val;
              if(key.equalsIgnoreCase(unnamed.StringDecoder.decode("")))     sres.members.add( val);

            
            }
          }
          // Entries that have no userId value, or only an empty one, are dropped; an entry that
          // only carries cn and name never reaches the result.
          if ( sres.userId != null && sres.userId.length() > 0){
            v.add(sres);
          }
  

        }
      }
    }catch(NamingException e){
    }catch(LookupException e){
      // The LookupException is rebuilt from its message alone, so the caller sees a new exception
      // without the original stack.
      throw new LookupException(e.getMessage());
    }   
    return v; 
  }
  /**
   * Set the base LDAP tree.
   */
  public void setBaseDn(String s){
    baseDn = s;
  }
  
  /**
   * Formats the live environment table through FileUtils2.formatMap, passing a null key set.
   */
  public String describeEnvironment() {
    return FileUtils2.formatMap( environment, (Set) null);
  }

  /**
   * Manual driver that sets the server and credentials, connects, runs an account search, then
   * switches the base DN and runs an entry search, printing what comes back.
   */
  public static void main(String[] args) {
    LdapDirectory2 ad = new LdapDirectory2();
    ad.setProviderUrl( unnamed.StringDecoder.decode(""));
    ad.setEnvironmentEntry( unnamed.StringDecoder.decode(""), "");
    ad.setCredentials( "");

    try {
      ad.connect();
      ad.setFilter(unnamed.StringDecoder.decode("")); 
      ad.setBaseDn( "");
      Vector results = ad.searchAccounts();
      System.out.println( unnamed.StringDecoder.decode("") + results.size());
      for (int i=0; i<results.size(); i++){
        System.out.println( unnamed.StringDecoder.decode("") + results.get( i));
      }
      ad.setBaseDn( unnamed.StringDecoder.decode(""));
      List entries = ad.searchEntries();
      
      for (int i=0; i<results.size(); i++){
        System.out.println( unnamed.StringDecoder.decode("") + results.get( i));
        System.out.println( unnamed.StringDecoder.decode("") + ((LdapEntry)entries.get( i)).isPersonFlag());
        System.out.println( unnamed.StringDecoder.decode("") + ((LdapEntry)entries.get( i)).extractSegment());
        
      }
      
    } catch (LookupException e) {
      e.printStackTrace();
    }

  }
  /**
   * Returns a list of {@link LdapEntry}
   * @throws LookupException
   */
  public List<LdapEntry> searchEntries() throws LookupException{
    // Search attributes.  These are the attributes we would like to get.
    searchControls.setReturningAttributes( new String[] { unnamed.StringDecoder.decode(""), "", "", "",
                                                          unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""),
                                                          unnamed.StringDecoder.decode("") });
    
    NamingEnumeration ne = null,att =null;
    Attributes attrs = null;
    LdapEntry sres = null;
    Attribute a = null;
    List<LdapEntry> v = new ArrayList<LdapEntry>();
    
    try {
      // The loop ends only at the break when hasMore returns false.
      for (ne = new LdapSearcher( this, searchControls).search( baseDn, 
                  filter); ne != null; ) {
        if ( !ne.hasMore()){
          break;
        }
        SearchResult sr = (SearchResult)ne.next();
        attrs = sr.getAttributes();
        // A new LdapEntry per search result keeps values from leaking between entries.
        sres = new LdapEntry();
        if(attrs != null) {

          for(att = attrs.getAll();att.hasMoreElements();){
            a = (Attribute)att.next();
            String key = a.getID();                                         

            
            for (Enumeration value = a.getAll();value.hasMoreElements();){                             
              String val = (String)value.nextElement();
              if (key.equalsIgnoreCase( "")) {
                sres.mail = val;
              }
              if ( key.equalsIgnoreCase( unnamed.StringDecoder.decode(""))) {
                sres.uid = val;
              }
              if ( key.equalsIgnoreCase( "")) {
                sres.displayName = val;
              }
              // Only non-empty values of this attribute are split into words, because an empty
              // value yields no aliases.
              if (key.equalsIgnoreCase( unnamed.StringDecoder.decode("")) 
                  && ( val != null) && !val.isEmpty()) {
                try {
                  String[] words = val.toString().split( unnamed.StringDecoder.decode(""));
                  
                  for ( String w : words) {
                    // Words are lower-cased only for the prefix test; the alias itself keeps its
                    // case after the first three characters are cut off and the rest is trimmed.
                    if ( w.toLowerCase().startsWith( unnamed.StringDecoder.decode(""))) {
                      sres.addAlias( w.substring( 3).trim());
                    }
                  }
                } catch( Throwable t) {
                  // Any failure while splitting is logged at level 40000 and the remaining
                  // attributes of the entry are still processed.
                  PerfLog.logAt(40000, this, 
                                unnamed.StringDecoder.decode("") + t.getMessage());
                }
              }
              if ( key.equalsIgnoreCase( unnamed.StringDecoder.decode(""))) {
                sres.addAttribute( val);
              }
              if ( key.equalsIgnoreCase( unnamed.StringDecoder.decode(""))) {
                sres.setGivenName( val);
              }
              if ( key.equalsIgnoreCase( unnamed.StringDecoder.decode(""))) {
                // Values that parseMailAddress rejects (blank or not a valid address) are skipped
                // rather than stored.
                String mail = this.parseMailAddress( val);
                if ( mail != null) {
                 sres.addMail( mail); 
                }
              }
            }
          }
          // An entry is kept if at least one of mail, displayName or uid was filled; entries with
          // none of them are dropped.
          if ( sres.mail != null || sres.displayName != null || sres.uid != null ){
            v.add(sres);
          }
        }
      }
    } catch ( NamingException ne1){
    } catch ( LookupException e1){
      throw new LookupException( e1.getMessage());
    }   
    return v; 
  }
  /**
   * Sets the URL of the LDAP server to connect to.
   *  
   * @param s LDAP server URL
   */
  public void setProviderUrl(String s){
    if(s == null)
      return;
    // The URL string is stored as given in both branches; its ending only decides which
    // environment key receives it.
    if(s.endsWith(unnamed.StringDecoder.decode(""))){
      environment.put(unnamed.StringDecoder.decode(""), "" + s);
    } else {
      environment.put(unnamed.StringDecoder.decode(""),"" + s);
    }
  }
  public String getFilter(){
    return filter;
  }
  /**
   * @param s    LDAP search filter
   */
  public void setFilter      ( String s){
    filter = s;
  }
  /**
   * Closes the context opened by connect and reports a NamingException as a LookupException
   * carrying its message.
   */
  public void close() throws LookupException{
    try {
      context.close();
    } catch (NamingException e) {
      throw new LookupException(e.getMessage());
    }
  }
  /**Set LDAP user i.e. principal.
   */
  public void setPrincipal( String s){
    principal = s;
  }
  public String getServer(){
    return server;
  }
  /**
   *  Create LDAP connection for use in searches. 
   *  
   *  @throws LookupException
   */
  public void connect() throws LookupException{
    try {
      // A new context is built from the environment as it stands now, so setter calls made after
      // connect reach the server only on the next connect.
      context = new InitialDirContext(environment);
    } catch (NamingException e) {
      // The LookupException keeps the NamingException text from toString, which includes its class
      // name.
      throw new LookupException(e.toString());
  
    }
  }
  public void setCredentials(String s){
    // Stores the credentials under a fixed environment key, where the next connect picks them up.
    environment.put(unnamed.StringDecoder.decode(""), s);
  }
  /**
   * Return the LDAP principal.
   */

  public String getPrincipal(){
    return principal;
  }
  /**
   * Get the base LDAP tree.
   */
  public String getBaseDn(){
    return baseDn;
  }
  /** 
   * Returns a vector of {@link LabelledCode}s
   * @throws LookupException
   */
  
  public Vector<LabelledCode> searchGroups() throws LookupException{
    
    // Search attributes.  These are the attributes we would like to get.
    searchControls.setReturningAttributes( new String[] { "", unnamed.StringDecoder.decode("") });
    // ne walks the results and att walks the attributes of the current result.
    NamingEnumeration ne = null,att =null; 
    Attributes attrs = null;
    LabelledCode sres = null;
    Vector<LabelledCode> v = new Vector<LabelledCode>();
    try {
      for (ne = new LdapSearcher( this, searchControls).search(baseDn,filter); ne != null; ) {
        if ( !ne.hasMore()){
          break;
        }
      SearchResult sr = (SearchResult)ne.next();
      
      attrs = sr.getAttributes();
      // Each result yields one LabelledCode, filled from two attributes: one for the label and one
      // for the code.
      sres = new LabelledCode();
      if(attrs != null) {
        
        for(att = attrs.getAll();att.hasMoreElements();){
          Attribute a = (Attribute)att.next();
          String key = a.getID();                                               
          for (Enumeration value = a.getAll();value.hasMoreElements();){                             
              String val = (String)value.nextElement();
              if(key.equalsIgnoreCase("")) 
                sres.setLabel( val);
              if(key.equalsIgnoreCase(unnamed.StringDecoder.decode(""))) 
                sres.setCode( val);
            }
          }
          // Every result that has attributes is added, even if neither label nor code matched, so
          // entries with null fields can appear.
          v.add(sres);
        }        
      }
    } catch ( NamingException ne1){
    } catch ( LookupException e1){
      throw new LookupException( e1.getMessage());
    }   
    return v; 
      
  }
  /** 
   * Returns a Vector of converted {@link LdapEntry2}s.
   * @throws LookupException
   */

  public Vector<LdapEntry2> searchContacts() throws LookupException{
    
    // Search attributes.  These are the attributes we would like to get.
    searchControls.setReturningAttributes( new String[] { 
                                                          unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""),
                                                          unnamed.StringDecoder.decode(""), "",
                                                          unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""),
                                                          unnamed.StringDecoder.decode(""), 
                                                          unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode(""),
                                                          unnamed.StringDecoder.decode(""), 
                                                          unnamed.StringDecoder.decode(""), unnamed.StringDecoder.decode("")
                                                       });
    NamingEnumeration ne = null,att =null; 
    Attributes attrs = null;
    LdapEntry2 sres = null;
    Vector<LdapEntry2> v = new Vector<LdapEntry2>();
    try {
      for (ne = new LdapSearcher( this, searchControls).search(baseDn,filter); ne != null; ) {
        if ( !ne.hasMore()){
          break;
        }
      SearchResult sr = (SearchResult)ne.next();
      attrs = sr.getAttributes();
      // One LdapEntry2 is built per search result.
      sres = new LdapEntry2();
      if(attrs != null) {
        for(att = attrs.getAll();att.hasMoreElements();){
          Attribute a = (Attribute)att.next();
          String key = a.getID();  
          for (Enumeration value = a.getAll();value.hasMoreElements();){                             
              String val = (String)value.nextElement();
              if( key.equalsIgnoreCase( unnamed.StringDecoder.decode(""))) 
                sres.setMail( val);
              if( key.equalsIgnoreCase( unnamed.StringDecoder.decode(""))) {
                // This value and the location, uid, description and cn values below all pass
                // through parseMailAddress, so they are stored lower-cased and only when they
                // parse as an address.
                String mail = this.parseMailAddress( val);
                if ( mail != null)
                  sres.addValue( mail);
              }
              if(key.equalsIgnoreCase(unnamed.StringDecoder.decode(""))) 
                sres.setTitle( val);
              if(key.equalsIgnoreCase( "")) 
                sres.setDisplayName( val);
              if(key.equalsIgnoreCase( unnamed.StringDecoder.decode(""))) {
                String location = this.parseMailAddress( val);
                if ( location != null) 
                  sres.setLocation( location);
              }
              if(key.equalsIgnoreCase( unnamed.StringDecoder.decode(""))) {
                String uid = this.parseMailAddress( val);
                if ( uid != null)
                  sres.setUid( uid);
              }
              if(key.equalsIgnoreCase( unnamed.StringDecoder.decode(""))) {
                String description = this.parseMailAddress( val);
                if ( description != null)
                  sres.setDescription( description);
              }
              if(key.equalsIgnoreCase( unnamed.StringDecoder.decode(""))) {
                String cn = this.parseMailAddress( val);
                if ( cn != null)
                  sres.setCn( cn);
              }
              if(key.equalsIgnoreCase( unnamed.StringDecoder.decode(""))) 
                sres.setDepartment( val);
              // Group values accumulate on the entry through addGroup, while the setters keep only
              // the last value of a multi-valued attribute.
              if(key.equalsIgnoreCase( unnamed.StringDecoder.decode(""))) 
                sres.addGroup( val);
              if(key.equalsIgnoreCase( unnamed.StringDecoder.decode(""))) 
                sres.setPhone( val);
              if(key.equalsIgnoreCase( unnamed.StringDecoder.decode(""))) 
                sres.setName( val);
            }
          }
          // Every result with attributes is added, with no check that any field was filled.
          v.add(sres);
        }        
      }
    } catch ( NamingException ne1){
    } catch ( LookupException e1){
      throw new LookupException( e1.getMessage());
    }   
    return v; 
      
  }
  public void setServer(String server2) {
    server = server2;
  }
  public void setEnvironmentEntry( String attribute, String value){
    // Stores the attribute argument under one fixed environment key.
    environment.put(unnamed.StringDecoder.decode(""), attribute);
  }
  
  /**
   *  Lower-cases the given address, strips an optional prefix, and validates
   *  the rest as a mail address. Returns null if the address is blank or
   *  not valid.
   */
  private String parseMailAddress(String rawAddress) {
    // Null, empty or whitespace-only input returns null before any parsing.
    if (rawAddress == null || rawAddress.trim().length() == 0) {
      return null;
    }
    // The address is lower-cased first, so the returned value and the prefix test are both in
    // lower case.
    String address = rawAddress.toLowerCase();
    if ( address.startsWith( unnamed.StringDecoder.decode(""))) {
      // Everything up to and including the first occurrence of the decoded marker is cut off.
      address = address.substring( address.indexOf( unnamed.StringDecoder.decode("")) + 1);
    }

    try {
      // Strict parsing throws AddressException on malformed syntax, which sends control to the
      // null return.
      InternetAddress.parse( address, true);
      StringTokenizer st = new StringTokenizer( address, unnamed.StringDecoder.decode(""));
      // Beyond the syntax check, the address must split into at least two tokens on the decoded
      // delimiters; fewer counts as invalid.
      if  ( st.countTokens() < 2) {
        throw new AddressException();
      }
      // If still going then the mail address is valid
      return address;

    } catch (AddressException ae) {
    }
    // Reached only when validation threw AddressException.
    return null;
  }
  /**
   * Returns the live table, so changes made through it affect the next connect.
   */
  public Hashtable<String, String> getEnvironment() {
    return environment;
  }

  // LdapService, from the other copy of this class


	@Override
	public List<String> listGroups(String domain, String agent, String pwd, String root) throws AppException {

		List<String> groups = new ArrayList<String>();

		// Uses domain as the server, agent and pwd as the bind user and password, and root as the
		// search base.
		List<DirectoryEntry> resultWrapper = searchEntries(domain, agent, pwd, root);
		int maxGroup = resultWrapper.size();

		for (int k = 0; k < maxGroup; k++) {
			DirectoryEntry ge = (DirectoryEntry)resultWrapper.get(k);
			// In searchEntries, dn holds the first mail value, so this collects one mail value per
			// returned entry.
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

		// Same arguments as listGroups, mapped onto server, bind user, password and search base.
		List<DirectoryEntry> resultWrapper = searchEntries(domain, agent, pwd, root);
		int maxUser = resultWrapper.size();

		for (int k = 0; k < maxUser; k++) {

			DirectoryEntry ue = (DirectoryEntry)resultWrapper.get(k);

			// When an email is required, entries with no mail value in dn are logged at level
			// 20000 and left out; otherwise the uid-derived name is added, even if it is null.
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

		// Builds a single two-element row: a fixed decoded label, and a decoded prefix joined to
		// default_root; the server and credentials are not used here.
		List<String[]> pairs = new ArrayList<String[]>();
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
		// The search base places the username between decoded pieces, in front of rootDn.
		String searchBase = StringDecoder.decode("") + username + StringDecoder.decode("") + rootDn;
		try {
			// The bind uses the user's own name and password, so a wrong password fails here with
			// a NamingException.
			ctx = openContext(ldapServer, username, pwd, rootDn);

			SearchControls constraints = new SearchControls();
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String filter = StringDecoder.decode("");

			NamingEnumeration nenum = ctx.search(searchBase, filter, constraints);

			while (nenum.hasMoreElements()) {
				SearchResult result = (SearchResult)nenum.next();

				Attributes attrs = result.getAttributes();
				DirectoryEntry wrapper = new DirectoryEntry();
				if (attrs != null) {
					boolean okUser = false;
					for (NamingEnumeration agenc = attrs.getAll(); agenc.hasMoreElements();) {
						Attribute attrib = (Attribute)agenc.next();
						String id = attrib.getID();
						// Only the first value of each attribute is read here; if it is null, the
						// attribute is skipped.
						String value = (String)attrib.get(0);
						if (value == null) {
							continue;

						} else if (id.equalsIgnoreCase("mail")) {
							// Multiple values
							NamingEnumeration alls = attrib.getAll();
							while (alls.hasMoreElements()) {
								// The first mail value becomes dn and any later values are added
								// as members.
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
							// The uid must equal the requested username, ignoring case, before the
							// entry counts as found.
							if (wrapper.getName().equalsIgnoreCase(username)) {
								okUser = true;
							}

						} else if (id.equalsIgnoreCase("displayName")) {
							wrapper.setDisplayName(value.toString());

						} else if (id.equalsIgnoreCase("givenName")) {
							// The givenName value is stored through setAddress.
							wrapper.setAddress(value.toString());
						}
					}
					// If success, then return
					if (okUser) {
						// The context is closed before returning the first matching entry.
						ctx.close();
						return wrapper;
					}
				}
			}
			ctx.close();

		} catch (NamingException e) {
			// Failures are logged under two levels and sources, and the method then returns null,
			// as it does when nothing matches.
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
		// The search base is searchBase behind a decoded prefix, while the bind in openContext
		// uses searchBase unchanged.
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
						// Only the first value is checked for null; a null first value skips the
						// attribute entirely.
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
							// Reaching the mail branch marks the entry as collectable, so entries
							// without a mail attribute are dropped.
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
			// Any directory failure becomes an AppException that keeps the NamingException as its
			// cause.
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
		// The bind DN is a decoded prefix, the user name, a decoded separator and the host
		// argument, which openContext fills with the base DN.
		return StringDecoder.decode("") + adminUser + StringDecoder.decode("") + host;
	}

	@Override
	public boolean authenticate(String username, String searchParam, String adminUser, String pwd, String ldapServer,
			String searchBase) throws AppException {
		// A null or empty password returns false at once, so a blank password never reaches the
		// bind.
		if (pwd == null || pwd.isEmpty()) {
			return false;
		}

		String baseDn = StringDecoder.decode("") + searchBase;

		DirContext ctx = null;
		try {
			// Binds as adminUser with pwd; if the server rejects them, the NamingException path
			// returns false.
			ctx = openContext(ldapServer, adminUser, pwd, searchBase);

			SearchControls constraints = new SearchControls();
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

			// The username is lower-cased and escaped before it goes into the filter, so
			// characters such as * or ( match literally instead of changing the filter.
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
								wrapper.addMember(dn);
							}

						} else if (id.equalsIgnoreCase("uid")) {
							wrapper.setName(value.toString());
							// The entry counts as a match when its uid equals adminUser, ignoring
							// case, and then the method closes the context and returns true.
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
			// Failures are logged at two levels and the method returns false, the same result as
			// finding no match.
			Logger2.log(10000, "LdapCommunication", StringDecoder.decode("") + e.getMessage());
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
		}
		return false;
	}

	private static String escapeFilterValue(String value) {
		// Escapes the five characters with special meaning in LDAP filters as a backslash plus two
		// hex digits; for example, a*(b) becomes a\2a\28b\29, and every other character is copied
		// unchanged.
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
		// The ldap scheme is prepended here, so callers pass only host and optional port.
		ldapUrl = "ldap://" + ldapUrl;
		String bindDn = buildBindDn(username, baseDn);
		Properties props = new Properties();
		props.put(StringDecoder.decode(""), StringDecoder.decode(""));
		props.put(StringDecoder.decode(""), ldapUrl);
		// Simple authentication sends the built bind DN and the password to the server.
		props.put(StringDecoder.decode(""), "simple");
		props.put(StringDecoder.decode(""), bindDn);
		props.put(StringDecoder.decode(""), password);
		// The null argument means no request controls are sent with the connection.
		return new InitialLdapContext(props, null);
	}
}
