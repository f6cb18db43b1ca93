// Stand-in for the OAuth client library's signed-in user (com.velronia.oauth is not in the first commit).
package com.velronia.oauth;

public class OAuthUser {

	private final String userName;

	public OAuthUser(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}
}
