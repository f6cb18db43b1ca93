package com.velronia.mail.filter;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.mail.smtp.SmtpClient;
import com.velronia.perflog.PerfLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import unnamed.StringDecoder;

/*
 * This class is used to verify the recipient addresses.
 */

public class AddressVerifier 
{
	private static 	AddressVerifier 			instance				= null;
	private 		int							port;
	private 		String 						server;
	private			long 						cacheTimestamp 			= System.currentTimeMillis();		// Keeps track of time elapsed from cache creation to initiate cache expiration
	private			long 						verifiedTimestamp 		= System.currentTimeMillis();		// Keeps track of time elapsed from cache creation to initiate cache expiration
	private 		Hashtable<String, String> 	cache					= new Hashtable<String, String>();
	private 		Set<String>					verifiedAddresses;
	private 		int 						timeout;
	
	/**
	 * Verify a single recipient. Valid results are cached.
	 */
	public boolean verify(String rcptTo, String sender) 
	{
		// If the cache is too old, empty it. The cache expiry is given in hours
		long cache_expiration_hours	= Long.parseLong(System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")));
		if (cacheTimestamp < (System.currentTimeMillis()  - (1000* 60 * 60 * cache_expiration_hours ))  )
		{
			
			cache.clear();
			cacheTimestamp				= System.currentTimeMillis();
			
		}
				
		if (	rcptTo == null || sender == null	)				// We can't verify it at all... 
		{
			return false;
		}
		
		
		
		rcptTo			= rcptTo.toLowerCase();								// Ignore case..
		
		String exists		= null;
		if ( (exists = (String)cache.get(rcptTo)) != null )
		{
			return exists.equals(sender);
		}
		

		StringBuffer	sb			= new StringBuffer();
		int				result		= EmailValidator.validate(server, port, rcptTo, sender, timeout , sb);
		if ( result == 1)							// Validated..
		{
			cache.put(rcptTo, sender);
			return true;
		}
			  

		if ( result == 2)						// Invalid address
		{
			return false;
		}
				

		// Neither valid nor invalid: log the details
		PerfLog.logAt(	30000, this, StringDecoder.decode("") + sb.toString() );

		
		return false;
	}
	

	
	private AddressVerifier()
	{
		verifiedAddresses	= new HashSet<String>();
	}
	
	public void configure(String server, int port, int timeout)
	{
		this.server 			= server;
		this.port				= port;
		this.timeout			= timeout;	 
		cache.clear();
		
		verifiedAddresses.clear();
		cacheTimestamp				= System.currentTimeMillis();		// Keeps track of time elapsed from cache creation to initiate cache expiration	
		verifiedTimestamp			= System.currentTimeMillis();
	}
	
	
	/**
	 * Verify a single recipient through the SMTP client. Verified addresses are cached.
	 * @param vrfy - passed on to the SMTP client to choose the verification method
	 * @throws ErrorCodeException 
	 */
	public boolean verifyRecipient(String rcptTo, String sender, boolean vrfy) throws ErrorCodeException
	{
		
		if ( rcptTo == null )				// We can't verify it at all... 
		{
			return false;
		}
		
		
		// If the cache is too old, empty it. The cache expiry is given in hours
		long cache_expiration_hours	= Long.parseLong(System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")));
		if (verifiedTimestamp < (System.currentTimeMillis()  - (1000* 60 * 60 * cache_expiration_hours ))  )
		{
			verifiedAddresses.clear();
			verifiedTimestamp				= System.currentTimeMillis();		// Keeps track of time elapsed from cache creation to initiate cache expiration
			
		}

		// If the recipient is already confirmed, it can be used again.
		if ( verifiedAddresses.contains( rcptTo.toLowerCase() ) )
		{
			return true;
		}
		
		SmtpClient 	smtpClient	= new SmtpClient();
		List 		rcptsTo 	= new ArrayList();

		rcptsTo.add(rcptTo);

		int[]		results		= smtpClient.checkRecipients(server, port, rcptsTo, sender, vrfy);
		boolean 	valid		= (results[0] == 1);
		if ( valid )
		{
			verifiedAddresses.add( rcptTo.toLowerCase() );
		}
		return valid;
	}
	
	
	static public AddressVerifier getInstance()
	{
		if ( instance == null)
		{
			instance			= new AddressVerifier();
		}
		return instance;
	}
}
