/*
 * Runs the OAuth step for one request. On first use it fetches the authorization server's
 * parameters from the configured URL, adds the client id and secret, and initializes the shared
 * OAuthManager. A redirect URL from the manager is returned to the caller. Otherwise the logged-in
 * user is stored in the session and null is returned. Caught errors are logged and also give null.
 */
package com.velronia.sradef.auth;

import com.velronia.errors.AppException;
import com.velronia.perflog.PerfLog;
import com.velronia.oauth.AuthServerParamFactory;
import com.velronia.oauth.AuthServerParams;
import com.velronia.oauth.OAuthManager;
import com.velronia.oauth.OAuthUser;
import com.velronia.sradef.model.OAuthConfig;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

public class OAuthRedirectHandler
{
	public String authenticate(HttpServletRequest request, String url)
	{
		String serverUrl=OAuthConfig.getInstance().getServerUrl();
		try
		{
			if (OAuthManager.getInstance().isInitialized() == false)
			{
				AuthServerParamFactory pf=new AuthServerParamFactory();
				AuthServerParams asp = pf.fetchParams(serverUrl);
				asp.setClientId(OAuthConfig.getInstance().getClientId());
				asp.setClientSecret(OAuthConfig.getInstance().getClientSecret());
				OAuthManager.getInstance().initialize(asp);
			}
	
			String redirectUrl;
			if ((redirectUrl = OAuthManager.getInstance().redirectTo(request)) != null)
				return redirectUrl;
			
			OAuthUser oauthUser=OAuthManager.getInstance().getLoggedInUser(request);
			request.getSession().setAttribute("", oauthUser);
		}
		catch (AppException e)
		{
			PerfLog.logAt(40000, this, StringDecoder.decode("") + serverUrl + StringDecoder.decode("") 
					+ e.getMessage() ); 
		} 
		catch (IOException e)
		{
			PerfLog.logAt(40000, this, StringDecoder.decode("") 
					+ e.getMessage() ); 
		}
		
		return null;
	}
}
