package com.velronia.wefmanager.action;

import com.velronia.util.ClientAddressResolver;
import com.velronia.sradef.model.Settings;
import com.velronia.wefmanager.support.TokenStore;
import com.velronia.wefmanager.listing.LicenseState;

import unnamed.StringDecoder;

/**
 * Login page that always forwards to the result page.
 */
public class AlternateLoginPage extends LoginPage {
	
	@Override
	protected void dispatch(  ){
		// Generate an authentication token..
		String token  = TokenStore.getInstance().createToken(servlet.getUserName(), ClientAddressResolver.getClientAddress(request));
		request.setAttribute(StringDecoder.decode(""), token);
		
		boolean enableWef = Settings.getInstance().getValue("", StringDecoder.decode("")).equals(StringDecoder.decode(""));
		request.setAttribute(StringDecoder.decode(""), (enableWef && LicenseState.getInstance().isPro() ? StringDecoder.decode("") : ""));
		request.setAttribute( StringDecoder.decode(""), servlet.getUserName() );
		
		forward( StringDecoder.decode("") );
	}

}
