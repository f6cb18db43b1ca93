package com.velronia.wefmanager.support;

import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.UserManager;
import com.velronia.sradef.auth.LoginGateHandler;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

/**
 *  This class is used to store login tokens. A token is valid for 30 minutes after
 *  its last use.
 *  <p>
 *  Expired tokens are removed when they are looked up.
 */
public class TokenStore
{
	private static TokenStore instance = null;
	private Hashtable <String, Token> tokens = new Hashtable <String, Token> ();

	static class Token
	{
		String userId; 
		String clientKey;
		long lastAccess = System.currentTimeMillis();
		long createdAt = lastAccess;
		String token = FileUtils2.randomString( 5) + (System.currentTimeMillis() - FileUtils2.getBaseTime());
		
		boolean isExpired()
		{
			if ( lastAccess + (30 * (60 * 1000)) < System.currentTimeMillis())
				return true;
			else
				return false;
		}
	}
	
	public boolean authenticate( HttpServletRequest request, LoginGateHandler loginGate)
	{
		// If the login gate already holds a user, just use it.
		String handoffKey;
		if ( ( handoffKey = loginGate.getLoginPage()) != null && loginGate.getFlags() >= 1)
		{
			request.getSession().setAttribute( StringDecoder.decode(""), handoffKey);
			return true;
		}
		
		// If the user has a valid token (30 minute rule), just use it. 
		String userName = request.getParameter( StringDecoder.decode(""));
		String password = request.getParameter( StringDecoder.decode(""));
		String clientAddress = ClientAddressResolver.getClientAddress( request);
		if ( userName != null)
			userName = userName.trim();

		int level = -1;
		String tokenUser;
		if ( ( tokenUser = findToken( userName, clientAddress)) == null)
		{
			// Validate the credentials
			if ( userName == null || password == null)
				return false;
			
			level = UserManager.getInstance().getUserLevel( userName, password, request);
		}
		else
		{
			userName = tokenUser;
			level = UserManager.getInstance().getLevel( userName);
			loginGate.setLoginPage( userName);
			loginGate.setFlags( level);
		}
		
		if ( level >= 1)
		{
			request.getSession().setAttribute( StringDecoder.decode(""), userName);
			return true;
		}
		else
			return false;
	}

	
	/** Creates a token for the given user and client address and returns its key. */
	public String createToken( String userName, String clientKey)
	{
		Token t = new Token();
		t.userId = userName;
		t.clientKey = clientKey;
		tokens.put( t.token, t);
		
		return t.token;
	}

	private TokenStore()
	{
		Token t = new Token();
		t.token = "";
		t.clientKey = "";
		t.userId = "";
		tokens.put( t.token, t);
	}
	
	public static TokenStore getInstance()
	{
		if ( instance == null)
			instance = new TokenStore();
		return instance;
	}
	
	/**
	 *  Returns the associated userId if the token exists and is valid
	 */
	private String findToken( String tokenKey, String clientAddress)
	{
		if ( tokenKey == null)
			return null;
		
		Token t;
		if ( ( t = tokens.get( tokenKey)) == null)
			return null;
		
		if ( t.isExpired())
		{
			tokens.remove( tokenKey);
			return null;
		}
		
		// Only warn
		if ( !t.clientKey.equals( clientAddress)) 
			PerfLog.logAt( 20000, this, StringDecoder.decode("") + clientAddress);
		
		t.lastAccess = System.currentTimeMillis();
		return t.userId;
	}
}
