/*
 * Posts a form to a server and returns the response text. The target URL is cut down to protocol,
 * host and an explicit port, plus decoded text. A field map is built from the caller's arguments,
 * an identity, a timestamp, optional ByteEncoder-encoded attachments with a count and numbered
 * keys, and the encoded message. The map is sent through HttpFetcher.fetchText. A malformed URL
 * returns an empty string, and an IOException is logged and returns decoded text.
 */
package com.velronia.util;

import com.velronia.http.HttpFetcher;
import com.velronia.core.log.Logger2;
import unnamed.StringDecoder;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** Does a remote request 
 *  
 */
public class RemoteRequest {

	/** Submits a form with the supplied data */
	public String postForm( 
			String targetURL, 
			String email, 
			String name, 
			String subject, 
			String licType, 
			String message, 
			boolean includeLog ) {
		
		// Short form: no properties flag and no attachments.
		return postForm( targetURL, email, name, subject, licType, message, includeLog, false, null); 
	} 
	
	public void setIdentity( String id ) { 
		identity = id; 
	}
	
	/** Responds with the outcome */
	public String postForm( 		
			
			String targetURL, 
			String email, 
			String name, 
			String subject, 
			String licType, 
			String message,
			boolean includeLog,
			boolean includeProps,
			java.util.List<File> attachments ) {
		
		// reduce the target to protocol, host and port
		String l_url = null; 
		// URL.getPort is -1 when the URL names no port, so the default port is left out. Path and
		// query of targetURL are dropped.
		try { 
			URL u = new URL( targetURL); 
			l_url = u.getProtocol() + StringDecoder.decode("") + u.getHost(); 
			if( u.getPort() > 0 ) { 
				l_url = l_url + StringDecoder.decode("") + u.getPort();
			}
			l_url = l_url + StringDecoder.decode("");
		} catch ( MalformedURLException e ) { 
			Logger2.log( 
					
					40000, 
					this, 
					StringDecoder.decode("")); 
			return "";
		} 

		HttpFetcher fetcher = new HttpFetcher(); 
		Map<String,String> map = new HashMap<String, String>(); 
		// Without setIdentity, the host name from NetworkUtils stands in as the identity.
		map.put( StringDecoder.decode( ""), (this.identity==null? NetworkUtils.getHostName2() : this.identity));
		map.put( "", "" + System.currentTimeMillis() ); 
		map.put( StringDecoder.decode( ""), email);
		map.put( StringDecoder.decode( ""), name);
		map.put( "", subject); 		  
		map.put( StringDecoder.decode( ""), licType);
		map.put( StringDecoder.decode( ""), StringDecoder.decode(""));
		if( includeProps ) { 
			map.put( StringDecoder.decode(""), StringDecoder.decode(""));
		}

		// Each attachment i gets an encoded-content key and a name key, both suffixed with i. Two
		// files use suffixes 0 and 1 alongside a count of 2.
		if( attachments != null && attachments.size() > 0 ) { 
			map.put( StringDecoder.decode(""), "" + attachments.size());
			for( int i=0; i < attachments.size(); i++) { 
				map.put( StringDecoder.decode( "") + i,  ByteEncoder.readEncodedFile( attachments.get(i))); 
				map.put( StringDecoder.decode(  "") + i,  attachments.get(i).getName()); 
			}
		}
		
		// message.getBytes uses the platform default charset before encoding.
		map.put( StringDecoder.decode(""), new String( ByteEncoder.encode( message.getBytes())));
		map.put( StringDecoder.decode( ""), "" + includeLog);		
		map.put( StringDecoder.decode(""), StringDecoder.decode(""));
		
		try { 
			// Only IOException is caught; other runtime failures reach the caller.
			return fetcher.fetchText( l_url , map, "", 60000);
		} catch ( IOException e ) { 
			
			Logger2.log( 

					40000, 
					this, 
					StringDecoder.decode("")
					+ e.getMessage() 
					+ StringDecoder.decode( "") 
					+ subject 
					+ StringDecoder.decode( "") 
					+ name 
					+ StringDecoder.decode( "") 
					+ licType);
		} 
		return StringDecoder.decode( "");
	} 
	
	public RemoteRequest() { 
	} 
	
	/**
	 * Stays null until setIdentity is called, which selects the host-name fallback.
	 */
	String identity = null; 
}
