/*
 * Exposes the caller's client address to the view as a request attribute, then forwards there and
 * returns true.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.auth.BaseHandler;

import unnamed.StringDecoder;

public class StatusPage extends BaseHandler {

	@Override
	public boolean checkAccess() {
		
		String str = getClientAddress();
		
		request.setAttribute(StringDecoder.decode(""), str);
		forwardOrRedirect(StringDecoder.decode(""));
		return true;
	}
	

	
}
