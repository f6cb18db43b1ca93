/*
 * Reads user and group entries from an LDAP directory through JNDI. The search methods open a new
 * context with createContext, which binds with a DN from buildUserDn. They then run a subtree
 * search under the base DN and walk every attribute of each result, copying values whose IDs match
 * the configured attribute names into a DirectoryEntry. Those attribute-name fields are shared
 * state, set by the constructor, configure and the setters, and are compared case-insensitively
 * with the returned attribute IDs. Naming errors are mostly wrapped in AppException, but findUser
 * logs them and returns null.
 */
package com.velronia.ldap;

import com.velronia.errors.AppException;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.net.ssl.SSLHandshakeException;

import unnamed.StringDecoder;

public class LdapDirectory implements LdapService {
	/**
	 * Search base for buildFilter; buildFilter returns an empty filter only when this is null, and
	 * configure always stores a non-null value.
	 */
	protected String baseDn;
	/**
	 * Attribute name put before the uid in buildUserDn when no explicit dn is given.
	 */
	protected String userIdAttribute ;
	/**
	 * Attribute whose values fill an entry's DN and member list; in searchEntries its presence
	 * alone decides whether a result is kept.
	 */
	protected String multiValuedAttribute ;
	protected String nameAttribute ;
	/**
	 * Attribute whose first value becomes the entry name; findUser and authenticate compare it
	 * with the login to accept a result.
	 */
	protected String loginAttribute = "uid";
	protected String defaultUser  ;
	protected String fullNameAttribute ;

	/**
	 * The mapping names start empty, so with these defaults searchEntries keeps a result only if
	 * it returns an attribute whose ID equals multiValuedAttribute.
	 */
	public LdapDirectory() {
		super();
		multiValuedAttribute = "";
		defaultUser = "";
		nameAttribute = "";
		fullNameAttribute = "";
		baseDn = ""; 
		userIdAttribute = "uid";
	}

	/**
	 * Opens an LDAP context for the given server and credentials.
	 * @param url
	 * @param user
	 * @param dn
	 * @param password
	 * @param baseDn
	 */
	private DirContext createContext(String url, String user, String dn, String password, String baseDn) throws NamingException
	{
		// The JNDI environment is built from scratch on every call, so each query gets its own
		// connection.
		Properties	env = new Properties();
		// A URL with the checked suffix can switch the socket factory to TrustingSocketFactory,
		// but only while the checked system property still has its expected value; that property
		// is then rewritten.
		if (url.endsWith(StringDecoder.decode("")))
		{
			url = "" + url;
			if (System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equals(StringDecoder.decode("")))
			{
				env.put(StringDecoder.decode(""), TrustingSocketFactory.class.getName());
				System.setProperty(StringDecoder.decode(""), StringDecoder.decode(""));
			}
		}
		else
		{
			url = "" + url;
		}

		// Computed even when user is null, but it is only put into the environment in the non-null
		// branch.
		String userDn = buildUserDn(user, dn, baseDn);
		String pass = password; 

		env.put(StringDecoder.decode(""), StringDecoder.decode(""));

		env.put(StringDecoder.decode(""), url);
		// With a user, the built DN is bound. Without one, two fixed values are put instead;
		// listBaseDns passes null for every credential and so always takes this branch.
		if (user != null)
		{
			env.put(StringDecoder.decode(""), userDn);
			env.put(StringDecoder.decode(""), "");
		}
		else
		{
			env.put(StringDecoder.decode(""), StringDecoder.decode(""));
			env.put(StringDecoder.decode(""), StringDecoder.decode(""));
		}
		// The password entry is added only when it is non-null, so a null password leaves that key
		// out of the environment.
		if (pass != null)
		{
			env.put(StringDecoder.decode(""), password);
		}

		Logger2.log(10000, "", StringDecoder.decode("") + user); 
		// When logging is enabled, the environment is dumped through FileUtils2.formatProperties
		// with a one-key ignore set; if the checked system property matches, null is passed
		// instead of that set.
		if (Logger2.isEnabled("")){Set<String> ignoreSet = new HashSet<String>(); ignoreSet.add(StringDecoder.decode("")); if (System.getProperty(StringDecoder.decode(""), "").equals(StringDecoder.decode(""))) ignoreSet = null;Logger2.log(10000, "", StringDecoder.decode("") + FileUtils2.formatProperties( env, ignoreSet ));}
		// Creating the InitialLdapContext opens the connection, so connection and bind errors
		// surface here as NamingException.
		InitialLdapContext	ctx = new InitialLdapContext(env, null);
		Logger2.log(10000, "", StringDecoder.decode("") + ctx.toString());

		return ctx;
	}

	protected String getLoginAttribute()
	{
		return loginAttribute;
	}

	/**
	 * Returns a new empty list whatever the arguments; no directory is contacted.
	 */
	@Override
	public List<String[]> searchRows(String url, String user, String password, final String baseDn)  throws AppException{
		List<String[]> searchRows = new ArrayList<String[]>();
		return searchRows;
	}

	/**
	 * Sets the attribute that holds the login name.
	 * @param v
	 */
	public void setLoginAttribute(String v)
	{
		loginAttribute = v;
	}

	/**
	 * Builds the search filter for the given user.
	 * @param user
	 * @return
	 */
	protected String buildFilter(String user, String dn) {
		// A non-null user is escaped with escapeFilterValue before it is joined into the filter; a
		// null user is passed on as null.
		if (baseDn==null)
			return "";
		
		String name = user == null ? null : escapeFilterValue(user);
		String base = FileUtils2.join(baseDn, StringDecoder.decode(""), name);
		String filter = FileUtils2.join(base, StringDecoder.decode(""), name + StringDecoder.decode("") + dn);
		return	filter;
	}

	/**
	 * Example: configure("uid", null, null) sets both loginAttribute and userIdAttribute to uid
	 * and baseDn to an empty string. A null loginAttribute is stored as given.
	 */
	public void configure(String loginAttribute, String passwordAttribute, String baseDn) {
		this.loginAttribute = loginAttribute;
		if (passwordAttribute==null || passwordAttribute.isEmpty()){
			this.userIdAttribute = loginAttribute;
		}else{
			this.userIdAttribute = passwordAttribute;			
		}
		
		if (baseDn==null || baseDn.isEmpty()){
			this.baseDn = "";
		}else{
			this.baseDn = baseDn;
		}
	}

	/**
	 * Normalises the search base; orEmpty(null) and orEmpty("") both give "", so ctx.search always
	 * gets a non-null name.
	 */
	protected String orEmpty(String basedn) {
		return basedn==null || basedn.isEmpty()? "": basedn;
	}

	/**
	 * Returns entry names in search order. When listRestricted is true, entries without a DN are
	 * logged at level 20000 and skipped; names may be null if the login attribute was absent.
	 */
	@Override
	public List<String> listUsers(String url, String user, String password, final String baseDn,  boolean listRestricted) throws AppException {
		List<String> users = new ArrayList<String>();
		List<DirectoryEntry> elist = searchEntries(url, user, password, baseDn);
		for(int index=0;index<elist.size();index++){
			DirectoryEntry entry = elist.get(index);
			if (listRestricted==true && entry.dn==null){
				Logger2.log(20000, this, StringDecoder.decode("") + entry.name + StringDecoder.decode(""));
				continue;
			}
			users.add(entry.name);
		}
		return	users;
	}

	/**
	 * Returns DNs rather than names, skipping entries whose DN was never set.
	 */
	@Override
	public List<String> listGroups(String url, String user, String password, final String baseDn) throws AppException {
		List<String> groups = new ArrayList<String>();
		List<DirectoryEntry> elist = searchEntries(url, user, password, baseDn);
		for(int index=0;index<elist.size();index++){
			if (elist.get(index).getDn()==null){
				continue;
			}
			groups.add(elist.get(index).getDn());
		}
		return	groups;
	}

	/**
	 * Binds without credentials and reads one attribute of the root entry (the empty name). Each
	 * returned attribute's string form is split on a separator, and every piece is added to the
	 * result.
	 */
	@Override
	public List<String> listBaseDns(String url) throws AppException {
		List<String> baseDns = new ArrayList<String>();
		try {
			DirContext ctx = createContext(url,null, null, null, null);
			Attributes attributes = ctx.getAttributes("", new String[]{StringDecoder.decode("")});
			NamingEnumeration<? extends Attribute> all1 = attributes.getAll();
			if (all1!=null){
				for (;all1.hasMore();){
					Attribute attr = all1.next();
					final String split = attr.toString();
					baseDns.addAll(FileUtils2.split(split,StringDecoder.decode("")) );
				}
			}
		} catch (NamingException e) {
			throw new AppException(e.getMessage(),e);
		}
		return baseDns;
	}


	/**
	 * The dn may contain the entire DN. The base DN may contain base DN in some cases. In some cases we have to combine the two, such as when dn contains just 
	 * the common name. 
	 */ 
	private String buildUserDn( String uid, String dn, String baseDn) {
		// Four cases, tried in order. A non-empty dn gives uid, separator, dn. An empty baseDn
		// gives userIdAttribute, separator, uid. A matching system property gives the same without
		// the base. Otherwise baseDn is appended. Example: userIdAttribute uid, uid jdoe and a
		// non-empty baseDn give uid, separator, jdoe, separator, baseDn.
		String userDnn = uid;
		if ( dn  != null && dn.length()>0 ) { 
			userDnn = uid + StringDecoder.decode("") 	+  dn ;
		} else if ( baseDn == null || baseDn.isEmpty()){
			userDnn = userIdAttribute + StringDecoder.decode("") + uid;
		}else if (System.getProperty( StringDecoder.decode(""), "").equalsIgnoreCase(StringDecoder.decode(""))==true) {
			userDnn = userIdAttribute + StringDecoder.decode("") + uid;
		}else {
			userDnn = userIdAttribute + StringDecoder.decode("") + uid +  StringDecoder.decode("")  +  baseDn ;
		}
		return userDnn;
	}

	/**
	 * Escapes the characters that have a special meaning in an LDAP search filter value.
	 */
	static String escapeFilterValue(String value) {
		// Each special character becomes a backslash and its two-digit hex code, so "a*b" becomes
		// "a\2ab". A null value throws NullPointerException.
		StringBuilder sb = new StringBuilder(value.length());
		for (int index = 0; index < value.length(); index++) {
			char ch = value.charAt(index);
			switch (ch) {
			case '\\': sb.append("\\5c"); break;
			case '*': sb.append("\\2a"); break;
			case '(': sb.append("\\28"); break;
			case ')': sb.append("\\29"); break;
			case '\0': sb.append("\\00"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * The raw baseDn goes to createContext for building the bind DN, while the normalised bdn is
	 * the search base.
	 */
	@Override
	public List<DirectoryEntry> searchEntries(String url, String user, String password, final String baseDn) throws AppException {
		final List<DirectoryEntry> elist = new ArrayList<DirectoryEntry>();

		final String bdn = orEmpty(baseDn) ;
		try {
			DirContext ctx = createContext(url, user, null, password, baseDn);
			SearchControls ctrls = new SearchControls();
			ctrls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String filter = StringDecoder.decode("");
			// The filter is built from the user with an empty dn.
			filter = buildFilter(user, "");
			Logger2.log(10000, "", StringDecoder.decode("") + filter + StringDecoder.decode("") +  bdn);
			NamingEnumeration<SearchResult> results = ctx.search(bdn, filter, ctrls);
			while (results.hasMoreElements()) {
				SearchResult sr = (SearchResult) results.next();
				Attributes attrs = sr.getAttributes();
				final DirectoryEntry entry = new DirectoryEntry();

				if (attrs != null) {
					boolean recordFound = false;
					NamingEnumeration<?> ae = attrs.getAll();
					for (;ae.hasMoreElements();){
						Attribute attr = (Attribute) ae.next();
						String attributeID = attr.getID();
						// Only the first value decides whether the attribute is used: a null first
						// value skips the attribute, and a non-String first value, such as binary
						// data, is only logged by its class name.
						Object val = attr.get(0);
						if (val==null){
							continue;
						}

						String value = "";
						if (val instanceof String){
							value = (String)val;
							// The checks form an else-if chain, so if multiValuedAttribute and
							// loginAttribute name the same attribute, only this branch runs. The
							// first value becomes the DN and the rest become members.
							if (attributeID.equalsIgnoreCase(multiValuedAttribute)){
								// the first value becomes the DN, the rest are members
								NamingEnumeration<?> all1 = attr.getAll();
								for (;all1.hasMoreElements();){
									Object object = all1.nextElement();
									String dn = object.toString();
									if (entry.dn==null){
										entry.dn = dn;
									}else{
										entry.addMember(dn);
									}
								}
								recordFound = true;
							}else if (attributeID.equalsIgnoreCase(loginAttribute)){
								entry.setName(value.toString());
							}else if (attributeID.equalsIgnoreCase(fullNameAttribute)){
								entry.setDisplayName(value.toString());
							}else if (attributeID.equalsIgnoreCase(nameAttribute)){
								entry.setAddress(value.toString());
							}
						}else{
							Logger2.log(10000, "", StringDecoder.decode("") + val.getClass().getName());
						}
					}
					// Results without multiValuedAttribute are dropped, even if they carry a login
					// name.
					if (recordFound==true){
						if (Logger2.isEnabled(""))Logger2.log(10000, "", StringDecoder.decode("") + entry.name + StringDecoder.decode("") + entry.getDn());
						elist.add(entry);
					}
				}
			}
			// The context is closed only when the loop finishes without an exception.
			ctx.close();
		} catch (CommunicationException e) {
			// Unknown-host and SSL-handshake failures are rethrown with extra text, and only the
			// SSL case keeps the cause. For other communication failures the method returns the
			// entries gathered so far.
			if (e.getRootCause()!=null && e.getRootCause() instanceof UnknownHostException){
				throw new AppException(StringDecoder.decode("") + e.getMessage());
			}else if (e.getRootCause()!=null && e.getRootCause() instanceof SSLHandshakeException ){
				throw new AppException(StringDecoder.decode("") + e.getRootCause().getMessage() + StringDecoder.decode("") + e.getMessage(),e);
			}
		}
		catch (NamingException e) {
			throw new AppException(e.getMessage(),e); 
		}
		return elist;
	}

	/**
	 * Returns the first result whose login attribute equals login, ignoring case; otherwise, or on
	 * any NamingException, it returns null.
	 */
	@Override
	public DirectoryEntry findUser(String login, String password, String dn, String url, final String baseDn) {
		Logger2.log(10000, "", StringDecoder.decode("") + login + StringDecoder.decode("") + dn + StringDecoder.decode("") + url + StringDecoder.decode("") +  baseDn);

		final String bdn = orEmpty(baseDn) ;
		try {
			DirContext ctx = createContext(url, login, dn, password, baseDn);
			SearchControls ctrls = new SearchControls();
			ctrls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String filter = StringDecoder.decode("");
			filter = StringDecoder.decode("") +  loginAttribute + StringDecoder.decode("") + login + StringDecoder.decode("") ;
			// The filter actually sent to the server comes from buildFilter with the login and dn.
			filter = buildFilter(login, dn);
			Logger2.log(10000, "", StringDecoder.decode("") +  bdn + StringDecoder.decode("") + filter);
			NamingEnumeration<SearchResult> results = ctx.search(bdn, filter, ctrls);
			while (results.hasMoreElements()) {
				SearchResult sr = (SearchResult) results.next();
				Attributes attrs = sr.getAttributes();
				final DirectoryEntry entry = new DirectoryEntry();

				if (attrs != null) {
					boolean recordFound = false;
					NamingEnumeration<?> ae = attrs.getAll();
					for (;ae.hasMoreElements();){
						Attribute attr = (Attribute) ae.next();
						String attributeID = attr.getID();
						Object val = attr.get(0);
						if (val==null){
							continue;
						}

						String value = "";
						if (val instanceof String){
							value = (String)val;


							// Unlike searchEntries, this attribute does not mark a result as
							// found; only the login match does.
							if (attributeID.equalsIgnoreCase(multiValuedAttribute)){
								NamingEnumeration<?> all1 = attr.getAll();
								for (;all1.hasMoreElements();){
									Object object = all1.nextElement();
									String memberDn = object.toString();
									if (entry.dn==null){
										entry.dn = memberDn;
									}else{
										entry.addMember(memberDn);
									}
								}
							}else if (attributeID.equalsIgnoreCase(loginAttribute)){
								entry.setName(value.toString());

								// The name is stored before comparison, but a non-matching result
								// is discarded. A null login never matches.
								if (entry.getName().equalsIgnoreCase(login)){
									recordFound = true;
								}
							}else if (attributeID.equalsIgnoreCase(fullNameAttribute)){
								entry.setDisplayName(value.toString());
							}else if (attributeID.equalsIgnoreCase(nameAttribute)){
								entry.setAddress(value.toString());
							}


						}
					}
					if (recordFound==true){
						Logger2.log(10000, "", StringDecoder.decode("") + entry.name + StringDecoder.decode("") + entry.dn);
						// The context is closed before the early return so the matched connection
						// is not left open.
						ctx.close();
						return entry;
					}
				}
			}
			ctx.close();
		} catch (NamingException e) {
			Logger2.log(10000, "", StringDecoder.decode("") + e.getMessage());
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
		}
		Logger2.log(10000, "", StringDecoder.decode("") + login + StringDecoder.decode("") + baseDn);
		return null;
	}

	/**
	 * Returns null, not an empty list, so callers must check for null.
	 */
	@Override
	public List<String> listMembers(String url, String user, String password, String dn) throws AppException {
		return null;
	}

	public void setUserIdAttribute(String userIdAttribute) {
		this.userIdAttribute = userIdAttribute;
	}

	/**
	 * Binds as login2, with nameValue as the dn and dn as both bind base and search base. It then
	 * searches on multiValuedAttribute for the lowercased, escaped login and returns true only if
	 * a result's login attribute equals login2, ignoring case.
	 */
	@Override
	public boolean authenticate(final String login, final String nameValue, String login2, String password, String url, String dn) throws AppException {
		// A null or empty password returns false before any connection is made.
		if (password == null || password.isEmpty()) {
			return false;
		}
		final String bdn = orEmpty(dn); 
		try {
			DirContext ctx = createContext(url, login2, nameValue, password, dn);
			SearchControls ctrls = new SearchControls();
			ctrls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String filter = StringDecoder.decode("") + multiValuedAttribute + StringDecoder.decode("") +  escapeFilterValue(login.toLowerCase()) + StringDecoder.decode("") ;
			NamingEnumeration<SearchResult> results = ctx.search( bdn, filter, ctrls);
			while (results.hasMoreElements()) {
				SearchResult sr = (SearchResult) results.next();
				Attributes attrs = sr.getAttributes();
				final DirectoryEntry entry = new DirectoryEntry();

				if (attrs != null) {
					boolean recordFound = false;
					NamingEnumeration<?> ae = attrs.getAll();
					for (;ae.hasMoreElements();){
						Attribute attr = (Attribute) ae.next();
						String attributeID = attr.getID();
						Object val = attr.get(0);
						if (val==null){
							continue;
						}

						String value = "";
						if (val instanceof String){
							value = (String)val;


							if (attributeID.equalsIgnoreCase(multiValuedAttribute)){
								NamingEnumeration<?> all1 = attr.getAll();
								for (;all1.hasMoreElements();){
									Object object = all1.nextElement();
									String dn1 = object.toString();
									// Here every value, including the first, is added as a member,
									// and no DN is assigned.
									entry.addMember(dn1);
								}
							}else if (attributeID.equalsIgnoreCase(loginAttribute)){
								entry.setName(value.toString());

								if (entry.getName().equalsIgnoreCase(login2)){
									recordFound = true;
								}
							}else if (attributeID.equalsIgnoreCase(fullNameAttribute)){
								entry.setDisplayName(value.toString());
							}else if (attributeID.equalsIgnoreCase(nameAttribute)){
								entry.setAddress(value.toString());
							}
						}
					}
					if (recordFound==true){
						ctx.close();
						return true;
					}
				}
			}
			ctx.close();
		} catch (CommunicationException e) {
			if (e.getRootCause()!=null && e.getRootCause() instanceof UnknownHostException){
				throw new AppException(StringDecoder.decode("") + e.getMessage());
			}else if (e.getRootCause()!=null && e.getRootCause() instanceof SSLHandshakeException ){
				throw new AppException(StringDecoder.decode("") + e.getRootCause().getMessage() + StringDecoder.decode("") + e.getMessage(),e);
			}else if (e.getRootCause()!=null && e.getRootCause() instanceof ConnectException ){
				throw new AppException(StringDecoder.decode("") + e.getRootCause().getMessage());
			}else{
				throw new AppException(StringDecoder.decode("") + e.getMessage());
			}
		}
		catch (NamingException e) {
			// Other naming errors, such as an AuthenticationException from a rejected bind, are
			// logged and rethrown as AppException.
			Logger2.log(10000, "", StringDecoder.decode("") + e.getMessage());
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
			throw new AppException(StringDecoder.decode("") + e.getMessage()); 
		}

		// Reached when the bind and search succeed but no result matches login2.
		return false;
	}

	/**
	 * Returns null whatever the members list holds.
	 */
	@Override
	public List<GroupEntry> resolveMembers(String url, String user, String password, String dn, List<DirectoryEntry> members) throws AppException {
		return null;
	}

}
