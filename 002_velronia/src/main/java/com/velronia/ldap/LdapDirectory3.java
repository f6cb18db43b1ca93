/*
 * Implements a JNDI directory client that opens an LDAP context through connect for each call,
 * runs a subtree search, and maps the attributes of each result onto LdapEntry objects using the
 * configurable attribute-name fields. Those fields are state shared by every search and are set by
 * the constructor, configure and the setters; baseDn is also used as a filter template that
 * buildEntryDn fills in. authenticate, lookupRecord and searchRecords walk the search results and
 * close the context on their normal exits. searchGroups and listMembers build their lists from
 * searchRecords. Communication failures become ErrorCodeException, with a message chosen by root
 * cause.
 */
package com.velronia.ldap;

import static unnamed.StringCodec.decode;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;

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

public class LdapDirectory3 implements DirectoryClient {

	/**
	 * Filter template: buildEntryDn substitutes the user into it, and the result is passed to
	 * ctx.search as the filter, not as the search name.
	 */
	protected String baseDn;
	protected String firstNameAttribute;
	protected String emailAttribute;
	/**
	 * Every value of this attribute, not only the first, is collected as a mail address;
	 * authenticate also puts this name into its search filter.
	 */
	protected String nameAttribute;
	/**
	 * buildUserDn puts this in front of uid when the caller gives no explicit attribute; the
	 * constructor sets it to "uid".
	 */
	protected String loginAttribute;
	protected String domain;
	protected String uidAttribute = "uid";
	protected String getUidAttribute() {
		return uidAttribute;
	}
	/**
	 * Sets the uid attribute, the login attribute (falls back to the uid attribute when empty)
	 * and the base DN template (empty when not given).
	 */
	public void configure(String uidAttribute, String loginAttribute, String baseDn) {
		
		// uidAttribute is stored as given, with no null or empty fallback, and is later compared
		// by equalsIgnoreCase against attribute IDs.
		this.uidAttribute = uidAttribute;
		if ( loginAttribute == null || loginAttribute.isEmpty() ) {
			this.loginAttribute = uidAttribute;
		} else { 
			this.loginAttribute = loginAttribute;
		}
		if ( baseDn == null || baseDn.isEmpty() ) {
			this.baseDn = "";
		} else {
			this.baseDn = baseDn;
		}
		
	}

	/**
	 * Picks one of three DN shapes. A non-empty explicit attribute is appended after uid.
	 * Otherwise the instance loginAttribute goes before uid, and a non-empty baseDn is appended
	 * unless a system property matches a fixed value, ignoring case.
	 */
	private String buildUserDn( String uid, String loginAttribute, String baseDn  ) {
		String dn = "";
		
		
		if ( loginAttribute != null && loginAttribute.length() > 0 ) {
			dn = uid + decode("")+loginAttribute;

		} else if ( baseDn == null || baseDn.isEmpty())   {
			dn = this.loginAttribute +decode("")+uid;

		} else {
			String v = System.getProperty(decode("")+"");
			// A missing property becomes empty so the case-insensitive comparison below cannot
			// throw.
			if ( v == null ) v = "";
			
			if ( v.equalsIgnoreCase( decode("") )) {
				dn = this.loginAttribute +decode("")+uid;		
			} else {
				dn = this.loginAttribute +decode("")+uid +decode("") + baseDn;
			}
		}
		
		return dn;
	}
	
	@Override
	public List<String> listAliases( String a ) throws ErrorCodeException {
		List<String> names = new ArrayList<String> ( );
		try {
			final DirContext ctx = connect ( a, null, null, null, null );
			final NamingEnumeration<? extends Attribute> e = ctx.getAttributes( "", new String[] {decode("")}).getAll( );
			if ( e == null ) return names;
			while ( e.hasMore()) {
				final Attribute attr = e.next();
				final List<String> aliasList = FileUtils2.split(  attr.toString(), decode(""));
				names.addAll( aliasList );
			}
			
		} catch ( NamingException ex ) {
			throw new ErrorCodeException( ex.getMessage(), ex );		
		}
		return names;
	}


	@Override
	public boolean authenticate(String srcAddress, String dn, String loginAttribute, String skip, String dir, String baseDn) throws ErrorCodeException {
		if ( skip == null || skip.isEmpty() ) {
			return false;
		}
		// Normalised so ctx.search gets a non-null name, and so connect sees an empty base rather
		// than null.
		baseDn = orEmpty( baseDn );
		try{

			final DirContext ctx = connect ( dir, loginAttribute, dn, skip, baseDn );
			
			final SearchControls searchControls = new SearchControls();
			searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// srcAddress is lower-cased and escaped so filter metacharacters stay literal, e.g.
			// "A*b" becomes "a\2ab". A null srcAddress throws NullPointerException here.
			String group =decode("")+nameAttribute + decode("")+ escapeFilterValue( srcAddress.toLowerCase() )+decode("");
			final NamingEnumeration<SearchResult> results = ctx.search( baseDn, group, searchControls);
			boolean isAllowed = false;
			while (results.hasMoreElements()) {
				final SearchResult searchResult = results.next();
				final Attributes attributes = searchResult.getAttributes();
				// A fresh entry is built for each result, but only its uid feeds the decision; the
				// entry itself is never returned.
				final LdapEntry sp = new LdapEntry ( );
				if ( attributes == null ) continue;				
				final NamingEnumeration<? extends Attribute> e = attributes.getAll( );
				while ( e.hasMoreElements()) {
					final Attribute attr = e.next();
					final String attrName = attr.getID();			
					// Only the type of the first value is checked; results whose first value is
					// not a String, such as binary values, are skipped.
					final Object v = attr.get( 0 );
					if ( v == null ) continue;
					String s = "";
					if ( v instanceof String ) {
						s= v.toString();
						if ( attrName.equalsIgnoreCase( nameAttribute )) {
							final NamingEnumeration<?> nEnum = attr.getAll( );
							while ( nEnum.hasMoreElements()) {
								sp.addMail( nEnum.nextElement().toString());
							}
						
						} else if ( attrName.equalsIgnoreCase( uidAttribute )) {	// uid
							sp.setUid( s.toString());
							if ( sp.getUid ().equalsIgnoreCase( loginAttribute )) {
								isAllowed = true;
							}
							
						} else	if ( attrName.equalsIgnoreCase( firstNameAttribute )) {
							sp.setDisplayName(  s.toString());
						} else	if ( attrName.equalsIgnoreCase( emailAttribute )) {
							sp.setGivenName(  s.toString());
						}							
					} 			
				}
				
				// Returns on the first matching result without reading the rest.
				if ( isAllowed ) {
					ctx.close();
					return true;
				} 
			}
			ctx.close();	
			return false;
		} catch ( CommunicationException e ) {
			if ( e.getRootCause() != null && e.getRootCause() instanceof UnknownHostException ) {
				throw new ErrorCodeException( decode("")+ e.getMessage( ));
			} else if ( e.getRootCause() != null && e.getRootCause() instanceof SSLHandshakeException ) {
				throw new ErrorCodeException( decode("")+ e.getRootCause().getMessage( ) + decode("")+e.getMessage(), e );
			} else if ( e.getRootCause() != null && e.getRootCause() instanceof ConnectException ) {
				throw new ErrorCodeException( decode("")+ e.getRootCause().getMessage( )  );
			} else {
				throw new ErrorCodeException( decode("")+e.getMessage( ) );
			}
				
		} catch ( NamingException ex ) {
			PerfLog.logAt( 10000, "", decode("")+ ex.getMessage());
			PerfLog.logAt( 40000, this, decode("") + ex.getMessage() );
			throw new ErrorCodeException(decode("")+ex.getMessage( ) );
		}
	}

	// Escapes the characters that have a meaning inside an LDAP search filter value
	private static String escapeFilterValue( String value ) {
		// Each special character becomes a backslash and two hex digits, e.g. "(a*)" becomes
		// "\28a\2a\29"; all other characters pass through. A null value throws
		// NullPointerException.
		final StringBuilder sb = new StringBuilder( value.length() );
		for ( char ch : value.toCharArray() ) {
			switch ( ch ) {
				// The backslash is escaped too, so a backslash already in the input cannot start
				// an escape sequence.
				case '\\': sb.append( "\\5c" ); break;
				case '*': sb.append( "\\2a" ); break;
				case '(': sb.append( "\\28" ); break;
				case ')': sb.append( "\\29" ); break;
				case '\0': sb.append( "\\00" ); break;
				default: sb.append( ch );
			}
		}
		return sb.toString();
	}

	@Override
	public List<String> searchGroups( String baseDn, String dir, String password, String domain, boolean isIncludeUsers ) throws ErrorCodeException {
		final  List<String> m = new ArrayList <String> ();
		final List<LdapEntry> records = searchRecords( baseDn, dir, password, domain );
		for ( int i = 0; i < records.size(); i++ ) {
			final LdapEntry sp = records.get(i);
			if ( isIncludeUsers && sp.mail == null) {
				PerfLog.logAt( 20000, this, decode("")+ sp.uid+decode("") );
				continue;
			}
			final String val0 = sp.uid;
			m.add( val0 );
		}
		return m;
	}

	@Override
	public LdapEntry lookupRecord( String baseDn, String login, String password, String domain, String searchKey  ) {
		PerfLog.logAt(10000, "", decode("")+baseDn+decode("")+ password+decode("")+domain+decode("")+ searchKey );
		final String searchBase = orEmpty( searchKey );
		LdapEntry sp = null;
		try{
			final DirContext ctx = connect ( domain, baseDn, password, login, searchKey );
			
			String dn2 = baseDn;
			final SearchControls searchControls = new SearchControls();
			searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			decode("");
			dn2 = decode("")+uidAttribute + decode("")+ baseDn + decode("");
			// The template field is filled with the escaped baseDn argument, and the result is
			// passed below as the search filter.
			dn2 = buildEntryDn( baseDn, password );
			
			PerfLog.logAt( 10000, "", decode("") + searchBase + decode("")+dn2);
			final NamingEnumeration<SearchResult> results = ctx.search( searchBase, dn2, searchControls);
			while (results.hasMoreElements()) {
				final SearchResult searchResult = results.next();
				final Attributes attributes = searchResult.getAttributes();
				sp = new LdapEntry ( );
				if ( attributes == null ) continue;				
				final NamingEnumeration<? extends Attribute> e = attributes.getAll( );
				boolean isAliasFound = false;
				while ( e.hasMoreElements()) {
					final Attribute attr = e.next();
					final String attrName = attr.getID();			
					final Object o = attr.get( 0 );
					if ( o == null ) continue;
					String s = "";
					if ( o instanceof String ) {
						s = o.toString();
						if ( attrName.equalsIgnoreCase( nameAttribute )) {
							final NamingEnumeration<?> nEnum = attr.getAll( );
							
							while ( nEnum.hasMoreElements()) {
								s = nEnum.nextElement().toString();
								// The first value becomes the primary mail; each later value is
								// added through addMail.
								if ( sp.mail == null ) {
									sp.mail = s;
								} else {
									sp.addMail( s );
								}
							}
						
						} else if ( attrName.equalsIgnoreCase( uidAttribute )) {	// uid
							sp.setUid( s.toString());
							// The caller's baseDn argument is the uid being looked for; a match
							// marks this entry for return.
							if ( sp.getUid( ).equalsIgnoreCase( baseDn )) {
								isAliasFound = true;
							}
							
						} else	if ( attrName.equalsIgnoreCase( firstNameAttribute )) {
							sp.setDisplayName(  s.toString());
						} else	if ( attrName.equalsIgnoreCase( emailAttribute )) {
							sp.setGivenName(  s.toString());
						}
					} 
				}
				if ( isAliasFound ) {
					PerfLog.logAt( 10000, "", decode("")+ sp.uid+decode("")+ sp.mail );
					ctx.close();
					return sp;
				}			
			}
			ctx.close();				
		} catch (NamingException e ) {
			PerfLog.logAt( 10000, "", decode("")+ e.getMessage() ); 
			PerfLog.logAt( 40000, this, decode("") + e.getMessage() );
		}
		// Reached both when no result matched and after a NamingException.
		PerfLog.logAt( 10000, "", decode("")+ baseDn+decode("")+searchKey );
		return null;
	}

	@Override
	public List<String> listMembers(String dn, String dir, String password, String domain) throws ErrorCodeException {
		List<String> groupMembers = new ArrayList<String> ();
		final List<LdapEntry> records = searchRecords(dn, dir, password, domain );
		int i = 0;
		while ( i < records.size()) {
			final LdapEntry sp = records.get(i);
			if ( records.get(i).getMail() != null ) {
				groupMembers.add( sp.getMail() );
			}
			i++;
		}
		return groupMembers;	
	}
	
	/**
	 * Collapses null and empty into the same empty string so later calls get a non-null value.
	 */
	protected String orEmpty( String a ) {
		if ( a == null || a.isEmpty()) {
			return "";
		}
		return a;
	}

	/**
	 * Attribute names start empty, and an empty name matches no attribute ID in the
	 * equalsIgnoreCase checks. So until configured, results yield only uid values, and
	 * searchRecords keeps no records because nameAttribute never matches.
	 */
	public LdapDirectory3 ( ) {
		 nameAttribute = "";
		 domain 	 = "";
		 emailAttribute = "";
		 firstNameAttribute = "";
		 baseDn = "";
		 loginAttribute= "uid";
	}

	@Override
	public List<String[]> searchAttributes( String dir,	String password, String filter, String baseDn) throws ErrorCodeException {
		return new ArrayList<> ();
	}

	/**
	 * Unlike configure, stores null or empty values as given; buildUserDn then uses them as the DN
	 * prefix.
	 */
	public void setLoginAttribute(String loginAttribute) {
		this.loginAttribute = loginAttribute;
	}
	
	public void setUidAttribute( String uidAttribute ) {
		this.uidAttribute = uidAttribute;
	}
	
	// Fills the user placeholders of the base DN template with the filter-escaped user
	protected String buildEntryDn( String dirUid, String loginAttribute ) {
		
		// A null template gives an empty filter.
		if ( baseDn == null ) return "";
		// Escaped because the result is used as a search filter; a null dirUid stays null and is
		// substituted as it is.
		final String uid = dirUid == null ? null : escapeFilterValue( dirUid );
		String dn = FileUtils2.replace( baseDn, decode(""), uid ); 
		// The second placeholder gets the uid, a fixed separator and loginAttribute; searchRecords
		// passes an empty loginAttribute.
		dn = FileUtils2.replace( dn, decode(""), uid+decode("")+loginAttribute );
		return dn;
	}	
	
	@Override
	public List<String> searchUsers( String dir, String user, String password, String baseDn) throws ErrorCodeException {

		return null;
	}


	/**
	 * Builds a JNDI environment and opens an InitialLdapContext. Creating the context connects and
	 * binds, so an unreachable host or bad credentials surface here as a NamingException. The
	 * password entry is added only when it is non-null.
	 */
	private DirContext connect( String url, String user, String someString, String password, String bdn ) throws NamingException {

		final Properties env = new Properties ();
		
		// When the URL ends with a fixed suffix and a system property equals a fixed value, the
		// environment names TrustAllSocketFactory as a class entry, and the property is then set.
		if ( url.endsWith(decode(""))) {
		
			url = "" + url ;
			if ( System.getProperty(decode(""),decode("")).equals(decode("")) ) {
				env.put( decode(""), TrustAllSocketFactory.class.getName());
				System.setProperty( decode(""), decode("") );
			}
			
		} else {
			url = ""+ url ;
		}
		
		
	  	
		// Computed on every call, but placed in the environment only when user is non-null.
		final String dn = buildUserDn(user, someString, bdn );

		

		env.put( decode(""), decode(""));
		env.put( decode(""), url );
		if ( user != null ) {
			env.put( decode(""), dn);
			env.put( decode(""), "");
		} else {
			env.put( decode(""), decode(""));
			env.put( decode(""), decode(""));
		}
		if ( password != null ) {
			env.put( decode(""), password);
		}
		
		PerfLog.logAt( 10000, "", decode("")+ user );
		
		// Debug dump of the environment through FileUtils2.describe with a one-key set; the set is
		// replaced by null when a system property matches a fixed value.
		if ( PerfLog.isDebugEnabled2( "" )) {
			Set<String> s = new HashSet<String>();
			s.add(decode(""));
			if ( System.getProperty(decode(""),"").equals(decode("")) ) {
				s=null;
			}
			PerfLog.logAt( 10000, "", decode("")+FileUtils2.describe( env, s ));
		}
				
		final InitialLdapContext d = new InitialLdapContext ( env, null );
		PerfLog.logAt( 10000, "", decode("")+d.toString( ));
		return d;
	}
	

	@Override
	public List<LdapEntry> searchRecords( String baseDn, String dir, String bindDn, String pwd ) throws ErrorCodeException {
		List<LdapEntry> spList = new ArrayList<LdapEntry> ();
		
		// pwd serves as the search name below and as the base suffix in connect, so null is turned
		// into empty.
		pwd = orEmpty( pwd );
		try{
			final DirContext ctx = connect ( baseDn, dir, null, bindDn, pwd );
			
			final SearchControls searchControls = new SearchControls();
			searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String dn =decode("");
			dn = buildEntryDn(dir, "");
			PerfLog.logAt( 10000, "", decode("")+dn+decode("")+pwd);
				final NamingEnumeration<SearchResult> results = ctx.search( pwd, dn, searchControls);
			
			while (results.hasMoreElements()) {
				final SearchResult searchResult = results.next();
				final Attributes attributes = searchResult.getAttributes();
				final LdapEntry sp = new LdapEntry ( );
				if ( attributes == null ) continue;				
				final NamingEnumeration<? extends Attribute> e = attributes.getAll( );
				boolean isAliasFound = false;
				while ( e.hasMoreElements()) {
					final Attribute attr = e.next();
					final String attrName = attr.getID();			
					final Object vObject = attr.get( 0 );
					if ( vObject == null ) continue;
					String s = "";
					if ( vObject instanceof String ) {
						s = vObject.toString();
						if ( attrName.equalsIgnoreCase( nameAttribute )) {
							final NamingEnumeration<?> nEnum = attr.getAll( );
							while ( nEnum.hasMoreElements()) {
								String v = nEnum.nextElement().toString();
								if ( sp.mail == null ) {
									sp.mail = v;
								} else {
									sp.addMail( v );
								}
							}
							// Only entries with the name attribute are kept, so every record
							// returned here has a primary mail.
							isAliasFound = true;
						
						} else if ( attrName.equalsIgnoreCase( uidAttribute )) {	// uid
							sp.setUid( s.toString());
							
						} else	if ( attrName.equalsIgnoreCase( firstNameAttribute )) {
							sp.setDisplayName(  s.toString());
						} else	if ( attrName.equalsIgnoreCase( emailAttribute )) {
							sp.setGivenName(  s.toString());
						}
					
					} else {
						// First values that are not Strings are only logged, by their class name.
						PerfLog.logAt( 10000, "", decode("")+ vObject.getClass().getName());
					}
				}
				if ( isAliasFound ) {
					// The debug check avoids building the message when debug output is off.
					if ( PerfLog.isDebugEnabled2( "" ) ) {
						PerfLog.logAt( 10000, "", decode("")+ sp.uid+decode("")+sp.getMail());
					}
					spList.add( sp );
				}			
			}
			ctx.close();				
		} catch ( CommunicationException e ) {
			if ( e.getRootCause() != null && e.getRootCause() instanceof UnknownHostException ) {
				throw new ErrorCodeException( decode("")+ e.getMessage());
			} else if ( e.getRootCause() != null && e.getRootCause() instanceof SSLHandshakeException ) {
				throw new ErrorCodeException( decode("")+ e.getRootCause().getMessage( ) + decode("")+e.getMessage(), e );
			} 
			
		} catch ( NamingException ex) {
			throw new ErrorCodeException( ex.getMessage( ), ex );
		}
		return spList;
	
	}

	@Override
	public List<LdapResult> resolveEntries( String srcAddress, String skip, String dir, String baseDn,
			List<LdapEntry> spList) throws ErrorCodeException {
		return null;
	}
}
