// Stand-in for the OAuth client library's authorization server parameters (com.velronia.oauth is not
// in the first commit): the server address and the client's credentials.
package com.velronia.oauth;

public class AuthServerParams {

	private final String serverUrl;
	private String clientId;
	private String clientSecret;

	public AuthServerParams(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}
}
