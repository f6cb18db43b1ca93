package com.velronia.http;

import html.parser.ParamMap;

import com.velronia.util.ByteEncoder;

import com.velronia.errors.AppException;
import com.velronia.util.FileEncryptor2;
import com.velronia.core.log.Logger2;


import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.StringDecoder;

/**
 * This class helps with HTTP cookies. It provides low level methods for reading and writing cookies.
 */

public class CookieHelper {
	private static final String SECRET = "COOKIE_SECRET_PLACEHOLDER" ;
	private static final String SEC_LEVEL_NAME = "euSecLevel" ;
	private static final String EXTRA_NAME = "euExtra" ;
	private static final String UID_NAME = "euUid" ;
	
	
	/**
	 * Reads our cookie (specified in the argument<cookieName>) from a request to see if present and valid.
	 * The method makes use of passed StringBuffers to the report the userId<uid>, security level<secLevel>
	 * and extra information<extra>
	 * 
	 * @param request
	 * 		Incoming HttpServletRequest
	 * 
	 * @param cookieName
	 * 		Name of our authentication cookie
	 * 
	 * @param uid
	 * 		Receives the userId stored in the cookie
	 * 
	 * @param extra
	 * 		Receives the extra information stored in the cookie
	 * 
	 * @param secLevel
	 * 		Receives the security level stored in the cookie
	 * 
	 * @return boolean
	 * 		Returns true if our authentication cookie is found and has a valid value, otherwise, returns false.
	 */
	
	public boolean readCookie( HttpServletRequest request, String cookieName, StringBuffer uid, StringBuffer extra, 
				StringBuffer secLevel ){
		Cookie[] cookies = request.getCookies() ;
		if( cookies == null || cookies.length <= 0 )
			return false ;
		
		// Loop through existing cookies, find the one we are looking for
		for( int i = 0; i < cookies.length; i++ ){
			Cookie ck = cookies[i] ;
			if( ck.getName().equalsIgnoreCase( cookieName ) ){
				try {
					// Decrypt the cookie
					String value = ck.getValue() ;
					byte[] value2 = ByteEncoder.decode( value.toCharArray() ) ;
					value = new String( value2, "UTF-8" ) ;
					String res;
					res = FileEncryptor2.decryptText( value, SECRET );
					ParamMap pm = new ParamMap( res ) ;

					// Retrieve the stored values
					String _uid = pm.getString( UID_NAME ) ;
					String _secLevel = pm.getString( SEC_LEVEL_NAME ) ;
					String _extra = pm.getString( EXTRA_NAME ) ;
					if( _uid != null && _uid.length() > 0 && _secLevel != null && _secLevel.length() > 0 && _extra != null ){
						uid.append( _uid ) ;
						secLevel.append( _secLevel ) ;
						extra.append( _extra ) ;
						return true ;					
					}
					
				} catch( Exception e ) {
					Logger2.log2( 20000, this, StringDecoder.m("") + e.getMessage() ) ;
				}
			}
		}
		return false ;
	}
	
	/**
	 * Explicitly removes our cookie by sending it back with a zero max age.
	 * @param request
	 * @param response
	 * @param cookieName
	 */
	public void removeCookie( HttpServletRequest request, HttpServletResponse response, String cookieName ){
		Cookie[] cookies = request.getCookies() ;
		if( cookies != null ){
			for ( Cookie c : cookies ) {
				if ( c.getName().equals( cookieName) ) {
					c.setMaxAge(  0  ) ;
					response.addCookie(c);
				}
			}	
		}
	}
	
	/**
	 * 
	 * This adds a cookie to the response and fills it with the supplied value
	 * 
	 * @param resp
	 * 		Response object assigned to this current HTTP request.
	 * 
	 * @param cookieName
	 * 		Name of the cookie
	 * 
	 * @param uid
	 * 		User ID to be stored in the cookie
	 * 
	 * @param extra
	 * 		Any extra information that needs to be stored. This value is stored in an encrypted format
	 * 
	 * @param secLevel
	 * 		Security level.
	 * 
	 * @param expiryInDays
	 * 		Number of days until the cookie expires. 0 removes the cookie.
	 * 
	 * @return boolean
	 * 		Returns true if successful, otherwise, false.
	 */
	public boolean writeCookie( HttpServletResponse resp, String cookieName, String uid, String extra, int secLevel, int expiryInDays ){
		String data ;
		String encoded ;
		String cookieValue ;
		
		// Cook the cookie ;-)
		Map<String, String> pm = new HashMap<String, String>() ;
		pm.put( UID_NAME, uid ) ;
		pm.put( SEC_LEVEL_NAME, secLevel + "" ) ;
		pm.put( EXTRA_NAME, extra == null ? "" : extra ) ;
		
		data = new ParamMap( pm ).toString() ;
		try {
			data = FileEncryptor2.encryptString( data, SECRET ) ;
			encoded = new String( ByteEncoder.encode( data.getBytes( "UTF-8" ) ) ) ;
			
			// Send this cookie to the client
			cookieValue = encoded ;
			
			Cookie cookie = new Cookie( cookieName, cookieValue ) ;
			
			// Javascript can't read an HttpOnly cookie
			cookie.setHttpOnly( true ) ; 
			
			if( expiryInDays == 0 ){
				cookie.setMaxAge( 0 ) ;			
			} else {
				cookie.setMaxAge( expiryInDays * 86400 ) ;	
			}

			resp.addCookie( cookie ) ;
			return true ;
			
		} catch (AppException e) {
			Logger2.log2( 40000, this, StringDecoder.m("") + e.getMessage() ) ;
			return false ;
			
		} catch( Exception e ){
			Logger2.log2( 40000, this, StringDecoder.m("") 
							+ e.getClass().getName() + StringDecoder.m("") + e.getMessage() ) ;
			return false ;
		}	
		
	}
}
