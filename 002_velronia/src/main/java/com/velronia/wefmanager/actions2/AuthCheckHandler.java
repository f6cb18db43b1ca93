package com.velronia.wefmanager.actions2;

import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.web.handlers.BaseHandler;

import unnamed.StringDecoder;

public class AuthCheckHandler 
extends BaseHandler {

	@Override
	public boolean checkAccess() {

		if (!ServerSettings.getInstance().isUnset(StringDecoder.decode(""))){
			
			String gotoPage = StringDecoder.decode("");
			
			appState.dispatchPage(gotoPage, request, response);
			return true; 
			
		}else if (appState.isLoggedIn(request)){
			
			appState.dispatchPage(StringDecoder.decode(""), request, response);
			return true;
			
		}else{
			// Not Authenticated
			appState.dispatchPage(StringDecoder.decode(""), request, response);
			return false;
		}
	}

}
