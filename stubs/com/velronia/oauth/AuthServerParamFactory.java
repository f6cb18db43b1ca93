// Stand-in for the OAuth client library's discovery of an authorization server (com.velronia.oauth is
// not in the first commit). It takes the configured server address as is and fetches nothing.
package com.velronia.oauth;

import java.io.IOException;
import java.net.URL;

import com.velronia.errors.AppException;

public class AuthServerParamFactory {

	public AuthServerParams fetchParams(String serverUrl) throws AppException, IOException {
		if (serverUrl == null || serverUrl.trim().length() == 0) {
			throw new AppException("no OAuth server configured");
		}
		return new AuthServerParams(new URL(serverUrl).toString());
	}
}
