/*
 * Picks a forward target for an access check, where a set server setting takes precedence over
 * login state, and only the unauthenticated branch returns false.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.auth.BaseHandler;

import unnamed.StringDecoder;

public class AuthCheckHandler 
extends BaseHandler {

	@Override
	public boolean checkAccess() {

		if (!ServerSettings.getInstance().isUnset(StringDecoder.decode(""))){
			
			String gotoPage = StringDecoder.decode("");
			
			forwardTo(gotoPage);
			return true; 
			
		}else if (dispatcher.isLoggedIn(request)){
			
			forwardTo(StringDecoder.decode(""));
			return true;
			
		}else{
			// Not Authenticated
			forwardTo(StringDecoder.decode(""));
			// Only this branch returns false, and it does so after the forward has already been
			// issued.
			return false;
		}
	}

}
