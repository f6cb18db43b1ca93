package com.velronia.wefmanager.support;

import unnamed.StringDecoder;

/**
 * Holds the identity and credentials of a user.
 */
public class UserDetails {
	String user;
	String domain;
	String name;
	String server;
	String password;

	public String getUser() {
		return user;
	}
	public String getDomain() {
		return domain;
	}
	public String getName() {
		return name;
	}
	public String getServer() {
		return server;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	/**
	 * @return Returns the password.
	 */
	public String getPassword() {
		return password;
	}
	/**
	 * Returns the domain and the user name joined by a separator.
	 */
	public String getDomainUser() {
		return domain + StringDecoder.decode("") + user;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public void setServer(String server) {
		this.server = server;
	}
	/**
	 * @param password The password to set.
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	
}
