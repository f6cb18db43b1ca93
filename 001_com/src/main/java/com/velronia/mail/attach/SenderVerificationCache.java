package com.velronia.mail.attach;

import com.velronia.errors.AppException;
import com.velronia.core.log.Logger2;
import com.velronia.mail.smtp.SmtpClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Caches the SMTP verification result to speed things up.
 */
public class SenderVerificationCache {
	
	/** Keys are lowercase */
	private Hashtable<String, String> resultCache = null;
	
	/** This is also guaranteed to be lowercase */
	private Set<String> verifiedSenders = null;
	
	private long lastResultReset   = System.currentTimeMillis();
	private long lastVerifiedReset = System.currentTimeMillis();
	private int timeout;
	private String host;
	private int    port;

	private static  SenderVerificationCache instance = null;

	/**
	 * Returns an instance of this class as a singleton.  
	 */
	public static  SenderVerificationCache getInstance(){
		if ( instance == null ) {
			instance = new SenderVerificationCache();
		}
		return instance;
	}

	public boolean isSenderAllowed( String from, String to, boolean logAction ) throws AppException {
		
		boolean valid = false;
		if( from == null ) { return false; }
		
		// 1a. Reset cache once in a while
		long cachekeep = Long.parseLong(System.getProperty(unnamed.L.m(""), unnamed.L.m("")));
		if( lastVerifiedReset < System.currentTimeMillis() - (1000 * 60 * 60) * cachekeep ) {
			verifiedSenders.clear();
			lastVerifiedReset  = System.currentTimeMillis();
		} 
			
		// 1b. Check cache first
		if( verifiedSenders.contains( from.toLowerCase() ) ) {
			return true;
		} 
			
		// 2. Verify the address
		String domain = from;
		SmtpClient dv = new SmtpClient();
		List<String> list = new ArrayList<String>();
		list.add( domain );
		int code[] = dv.checkRecipients( host, port, list, to, logAction );
		valid = ( code[ 0 ] == 1 );
		if( valid ) {
			verifiedSenders.add( from.toLowerCase() );
		} 
		return valid;
	}
	
	
	public void configure( String host, int port, int timeout ) {
		this.host    = host;
		this.port    = port;
		this.timeout = timeout;
		resultCache.clear();
		verifiedSenders.clear();
		lastResultReset   = System.currentTimeMillis();
		lastVerifiedReset = System.currentTimeMillis();
	}

	private SenderVerificationCache(){
		super();
		resultCache      = new Hashtable<String, String>();
		verifiedSenders = new HashSet<String>();
	}
	

	public boolean checkAddress( String from, String houston ) {
		
		boolean valid = false;
		
		// 1. Reset cache once in a while
		long cachekeep = Long.parseLong(System.getProperty( unnamed.L.m(""), unnamed.L.m("") ));
		if( lastResultReset < System.currentTimeMillis() - (1000 * 60 * 60) * cachekeep ) {
			resultCache.clear();
			lastResultReset  = System.currentTimeMillis();
		} 
		
		
		if( from == null  || houston == null ) {
			return false; // Do *NOT* put anything in the hash
		}
		
		from = from.toLowerCase();	
		
		// 2. Check cache first
		String tmp = (String) resultCache.get( from );
		if( tmp != null ) {
			// Cache hit
			valid = tmp.equals( houston );
			
		} else {
			
			// Not in cache so try SMTP call
			StringBuffer error = new StringBuffer();
			int ret = MimeParser.verifyAddress( host, port, from, houston, timeout, error );
			if( ret == 1 ) {
				resultCache.put( from, houston );
				return true;
			} else if( ret == 2 ) {
				return false;
				
			} else {
				Logger2.log( 30000, this, unnamed.L.m("") + error.toString() );
			}
		}
		
		return valid;
	}

}
