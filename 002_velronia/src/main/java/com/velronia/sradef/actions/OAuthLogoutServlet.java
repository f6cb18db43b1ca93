/*
 * Logs the user out in one of two ways. If the session holds an sv_OAuthUser resolver, it
 * invalidates the session and redirects to a home URL. Otherwise it forwards to a logout URL taken
 * from ServerSettings.
 */
package com.velronia.sradef.actions;

import com.velronia.w.callbacks.RequestResolver;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.auth.BaseHandler;

import unnamed.StringDecoder;

public class OAuthLogoutServlet extends BaseHandler {
	@Override
	public boolean checkAccess() {
		if (request.getSession().getAttribute("sv_OAuthUser") != null) {
			RequestResolver rq = ((RequestResolver)request.getSession().getAttribute("sv_OAuthUser"));
			// The home URL is resolved before invalidate, while the resolver from the session is
			// still in hand. The resolver's default file is used when the property is unset.
			String homeUrl = System.getProperty(StringDecoder.decode(""),rq.getDefaultFile());
			request.getSession().invalidate();
			if (homeUrl != null) {
				redirect(homeUrl);
			}
			return true;
		} else {
			String logoutUrl = ServerSettings.getInstance().getString(StringDecoder.decode(""), "");		
			dispatcher.forward(logoutUrl, request, response);
			return true;
		}
	}
}
