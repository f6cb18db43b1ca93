// Stand-in for the OAuth client library's sign-in flow (com.velronia.oauth is not in the first commit).
// It sends the browser to the authorization server; as no sign-in service can be had, it never
// accepts a returning user: getLoggedInUser always refuses.
package com.velronia.oauth;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

import com.velronia.errors.AppException;

public class OAuthManager {

	private static OAuthManager instance;
	private AuthServerParams params;

	public static synchronized OAuthManager getInstance() {
		if (instance == null) {
			instance = new OAuthManager();
		}
		return instance;
	}

	public boolean isInitialized() {
		return params != null;
	}

	public void initialize(AuthServerParams params) {
		this.params = params;
	}

	/** Returns the authorization address to send the browser to, or null when it comes back with a code. */
	public String redirectTo(HttpServletRequest request) throws AppException, IOException {
		if (params == null) {
			throw new AppException("OAuth is not initialized");
		}
		if (request.getParameter("code") != null) {
			return null;
		}
		return params.getServerUrl() + "?response_type=code&client_id="
				+ URLEncoder.encode(params.getClientId() == null ? "" : params.getClientId(), "UTF-8")
				+ "&redirect_uri=" + URLEncoder.encode(request.getRequestURL().toString(), "UTF-8");
	}

	public OAuthUser getLoggedInUser(HttpServletRequest request) throws AppException {
		throw new AppException("the OAuth sign-in service is not available");
	}
}
