/*
 * Resolves a request's user from a LoginGateHandler kept in the HTTP session under a decoded
 * attribute name. It returns the handler's login page when its flags are 1 or more, and an empty
 * string otherwise, including when no handler is stored.
 */
package com.velronia.wefmanager.cache;

import com.velronia.ajaxfe.web.UserResolver;
import com.velronia.sradef.auth.LoginGateHandler;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

public class SessionUserResolver implements UserResolver {

	/** @see com.velronia.ajaxfe.web.UserResolver#resolveUser(javax.servlet.http.HttpServletRequest) */
	@Override
	public String resolveUser(
	    HttpServletRequest request) {

		LoginGateHandler lgh;

		// getSession() creates a session when the request has none.
		lgh = (LoginGateHandler)request.getSession().getAttribute(
		    StringDecoder.decode(""));

		if (lgh == null) {
		    return "";
			
		} else {
		    if (lgh.getFlags() >= 1) {
		        return lgh.getLoginPage();
		        
		    } else {
		        return "";
		    }
		}
	}
}
