package com.velronia.util;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps single-use tokens that expire after ten minutes.
 */
public class TokenRegistry {

	Hashtable<String, Token> tokens = new Hashtable<String, TokenRegistry.Token>();

	
	private static class Token {
		long createdAt = System.currentTimeMillis();
		boolean consumed = false;
	}
	
	// ***********************************************************************************
	//
	//	Static Members 
	//
	// ***********************************************************************************

	private static TokenRegistry instance = null;

	private static final SecureRandom RANDOM = new SecureRandom();
	
	// ***********************************************************************************
	//
	//	Static Methods 
	//
	// ***********************************************************************************

	/**
	 * @return the singleton instance
	 */
	public static TokenRegistry getInstance() {
		if (instance == null) {
			instance = new TokenRegistry();
		}
		return instance;
	}


	// ***********************************************************************************
	//
	//	Constructors
	//
	// ***********************************************************************************

	private TokenRegistry() {
	}

	// ***********************************************************************************
	//
	//	Public Methods
	//
	// ***********************************************************************************

	/**
	 * Removes tokens older than ten minutes.
	 */
	public void removeExpired() { 
		String key = null;
		long tooOld = 600 * 1000;
		Enumeration<String> enu = tokens.keys();
		while (enu.hasMoreElements()) {
			key = enu.nextElement();
			Token o = tokens.get(key);
			if (o != null) {
				long age = System.currentTimeMillis() - o.createdAt;
				if (age > tooOld) {
					tokens.remove(key);
				}
			}
		}
	}

	/**
	 * @return the new token
	 */
	public String createToken() {
		String key = HashUtil.hashUtf8(new BigInteger(256, RANDOM).toString(32));
		tokens.put(key, new Token());
		removeExpired();
		return key;
	}
	
	/**
	 * @param key
	 * @return true if the token exists, is not older than ten minutes and was not consumed before
	 */
	public synchronized boolean consumeToken(String key) {
		removeExpired();
		Token o = tokens.get(key);
		if (o == null) {
			return false;
		}
		if (o.consumed == false) {
			o.consumed = true;
			return true;
		}
		return false;
	}

}
