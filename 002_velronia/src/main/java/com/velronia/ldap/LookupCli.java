/*
 * Looks up a directory record from the command line through a DirectoryClient from
 * ProviderFactory. main parses flag-value arguments, requires a server URL and, depending on the
 * mode, a secret, then calls runLookup. runLookup picks the provider from the mode and lists
 * aliases when tenancy or sender is missing. It falls back to the first alias as tenancy and
 * prints the mail of the record found for the sender. main catches ErrorCodeException and prints
 * it.
 */
package com.velronia.ldap;

import java.util.List;

import javax.naming.CommunicationException;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import com.velronia.core.exceptions.ErrorCodeException;

public class LookupCli {

	private static void runLookup(String serverUrl, String secret, String tenancy, String m, String sender, String dn) throws ErrorCodeException {
		
		DirectoryClient client;
		// No mode, or a mode equal to the first compared value, uses DEFAULT. The second value
		// selects ALTERNATE. Any other mode uses LDAP3 and relies on that client being an
		// LdapDirectory3 for the cast.
		if( m != null && !m.equalsIgnoreCase( unnamed.A.j("") ) ) 
		{	
			if( m.equalsIgnoreCase( unnamed.A.j("") ) ) {
				client = ProviderFactory.getInstance().getDirectoryClient( ProviderType.ALTERNATE );
				System.out.println( unnamed.A.j("") );
			} else {
				client = ProviderFactory.getInstance().getDirectoryClient( ProviderType.LDAP3 );
				System.out.println( unnamed.A.j("") );
				LdapDirectory3 ld = (LdapDirectory3) client;
				// search by just uid
				ld.configure( "uid", "", "");
			}
		} else {
			client = ProviderFactory.getInstance().getDirectoryClient( ProviderType.DEFAULT );
			System.out.println( unnamed.A.j("") );
		}
		List<String> aliases = null;
		// Aliases are fetched and printed when either tenancy or sender is missing, so a run
		// without a sender only lists them and returns at the sender check.
		if( tenancy == null || sender == null ){
			aliases = client.listAliases( serverUrl );
			for( String domain : aliases){
				System.out.println( domain );
			}
		}
		
		if( tenancy == null ) {
			if ( aliases == null || aliases.size() == 0  ){
                System.out.println( unnamed.A.j("") );
				System.out.println( unnamed.A.j("") );
                return;
			}
			tenancy = aliases.get(0);
			
		}
		if( sender == null ) {
			return;
		}
		
		LdapEntry entry = client.lookupRecord( sender, dn, secret, serverUrl, tenancy) ;
		if( entry == null ) {
			System.out.println( unnamed.A.j("") );
			System.out.println( unnamed.A.j("") );
			return;
		} else {
			System.out.println( unnamed.A.j("") );
			System.out.println( unnamed.A.j("") );
			System.out.println( unnamed.A.j("") + entry.getMail() );
			return;
		}
	}
	
	public static void main(String[] args) {
		
		String serverUrl = null;
		String secret = null;
		String m = null;
		String sender = null;
		String dn = null;
		String tenancy = null;
		
		boolean debug  = false;
		// The checks are separate ifs, so a value consumed by ++i is still compared against the
		// later flags in the same pass. A value flag given as the last argument makes args[++i]
		// throw ArrayIndexOutOfBoundsException.
		for( int i=0;i<args.length; i++) {
			if( args[i].equalsIgnoreCase( unnamed.A.j("") )) {
				serverUrl = args[++i];
			}
			if( args[i].equalsIgnoreCase( unnamed.A.j("") )) {
				tenancy = args[++i];
			}
			if( args[i].equalsIgnoreCase( unnamed.A.j("") )) {
				m = args[++i];
			}
			if( args[i].equalsIgnoreCase( unnamed.A.j("") )) {
				sender = args[++i];
			}
			if( args[i].equalsIgnoreCase( unnamed.A.j("") )) {
				dn = args[++i];
			}
			if( args[i].equalsIgnoreCase( unnamed.A.j("") )) {
				secret = args[++i];                    
			}
			if( args[i].equalsIgnoreCase( unnamed.A.j("") )) {
				debug = true;                    
			}
		}
		if( serverUrl == null ) {
			System.out.println( unnamed.A.j("") );
			printUsage();
			System.exit( -1 );
		}
        // Only an absent mode, or a mode equal to this value, keeps the secret requirement below.
        if( m != null && m.equalsIgnoreCase( unnamed.A.j("") ) == false ){
            
			// these modes run without a secret
        	secret = "";
        }
		if( secret == null ) {
			System.out.println( unnamed.A.j("") );
			printUsage();
			System.exit( -1 );
		}
		try{
			if( debug ) {
				enableDebugLogging();
			}
	        runLookup( serverUrl, secret, tenancy, m, sender, dn );
		} catch (ErrorCodeException e) {
            // Communication failures report the cause's message; other errors print the
            // exception's own message.
            if( e.getCause() != null ){
                Throwable t = e.getCause();
                if( t instanceof CommunicationException ){
                    System.out.println( unnamed.A.j("") + t.getMessage() );
                    return;
                }
            }
            System.out.println( unnamed.A.j("") + e.getMessage() );
		}
	}
	public static void enableDebugLogging() {
		Logger.getLogger("").setLevel( Level.DEBUG );
		// Without additivity, events are not also passed to parent appenders. Each call adds
		// another console appender, so repeated calls duplicate output.
		Logger.getLogger("").setAdditivity( false );
		String pattern  = unnamed.A.j("");
		PatternLayout layout = new PatternLayout( pattern );
		ConsoleAppender appender = new ConsoleAppender( layout );
		Logger.getLogger("").addAppender( appender );
	}	
	private static void printUsage() {
		System.out.println( unnamed.A.j("") );
		System.out.println( unnamed.A.j("") );
		System.out.println( unnamed.A.j("") );
        System.out.println();	
        System.out.println( unnamed.A.j("") );
        System.out.println( unnamed.A.j("") );
        System.out.println( unnamed.A.j("") );
        System.out.println( unnamed.A.j("") );
        System.out.println( unnamed.A.j("") );
        System.out.println( unnamed.A.j("") );
        System.out.println( unnamed.A.j("") );
        System.out.println( unnamed.A.j("") );
        System.out.println( unnamed.A.j("") );
	}
}
