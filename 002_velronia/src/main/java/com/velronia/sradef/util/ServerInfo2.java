/*
 * Mutable value object for connecting to a resource: the constructor sets the url, user name and
 * secret, and each has a setter, so any holder can change them later.
 */
package com.velronia.sradef.util;

/**
 * This class encapsulates the location to the resource and its secret key
 */
public class ServerInfo2 {
	private String url;
	private String userName;
	private String secret; 
	public String getSecret() {
		return secret;
	}
	
	public ServerInfo2(String url, String userName, String secret) {
		this.userName = userName;
		this.url = url;
		this.secret = secret;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUserName() {
		return userName;
	}

	public String getUrl() {
		return url;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}
}
