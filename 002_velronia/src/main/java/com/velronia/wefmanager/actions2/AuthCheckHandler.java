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
			
			dispatcher.dispatchPage(gotoPage, request, response);
			return true; 
			
		}else if (dispatcher.isLoggedIn(request)){
			
			dispatcher.dispatchPage(StringDecoder.decode(""), request, response);
			return true;
			
		}else{
			// Not Authenticated
			dispatcher.dispatchPage(StringDecoder.decode(""), request, response);
			return false;
		}
	}

}
