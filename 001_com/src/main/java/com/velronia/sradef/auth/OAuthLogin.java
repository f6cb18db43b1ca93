/*
 * Runs an OAuth login for one request. On first use it builds server parameters from the URL,
 * client id and secret in OAuthConfig, and initializes the shared OAuthManager. After that it
 * either returns a redirect target for the caller to follow, or stores the logged-in user in the
 * HTTP session.
 */
package com.velronia.sradef.auth;

import com.velronia.errors.AppException;
import com.velronia.core.log.Logger2;
import com.velronia.oauth.AuthServerParamFactory;
import com.velronia.oauth.AuthServerParams;
import com.velronia.oauth.OAuthManager;
import com.velronia.oauth.OAuthUser;
import com.velronia.sradef.model.OAuthConfig;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

public class OAuthLogin {

	public String authenticate(HttpServletRequest httpServletRequest, String userServerUrl) {
		// The configured server URL always replaces the value passed in, and it is also what the
		// error log reports.
		userServerUrl = OAuthConfig.getInstance().getServerUrl();

		String target = null;
		try {
			// Initialization is skipped once the shared manager reports itself initialized. If
			// fetchParams or initialize throws, the next call tries again.
			if ( !OAuthManager.getInstance().isInitialized() ) {

				// Initialize!
				AuthServerParams params;
				params = new AuthServerParamFactory().fetchParams(userServerUrl);
				params.setClientId(OAuthConfig.getInstance().getClientId());
				params.setClientSecret(OAuthConfig.getInstance().getClientSecret());
				OAuthManager.getInstance().initialize(params);
			}

			// A non-null target means the caller must redirect, and the user lookup is skipped for
			// this request.
			target = OAuthManager.getInstance().redirectTo(httpServletRequest);
			if ( target != null ) {
				return target;
			}

			// getSession() creates a session if none exists, so the user is always stored.
			OAuthUser user = OAuthManager.getInstance().getLoggedInUser(httpServletRequest);
			httpServletRequest.getSession().setAttribute("", user);

		}catch(AppException ex){
			// Failures are only logged. The method then returns null, just as it does after
			// storing the user.
			Logger2.log(40000, this, StringDecoder.decode("")+userServerUrl + StringDecoder.decode("") + ex.getMessage()); 
		} catch (IOException e) {
			Logger2.log(40000, this, StringDecoder.decode("")+e.getMessage());
		}
		return null;
	}
}
