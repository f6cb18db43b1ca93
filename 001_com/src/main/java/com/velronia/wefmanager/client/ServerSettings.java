/*
 * Plain mutable holder for one server connection: host, port, username, password, domain, proxy
 * host and password, and secure and remember-me flags, each with a getter and setter.
 */
package com.velronia.wefmanager.client;

public class ServerSettings {
	/**
	 * All strings start null and are stored as given; no setter trims or checks them.
	 */
	private String host, username, password, proxyHost, proxyPassword, domain;
	private boolean secure, rememberMe;
	/**
	 * Starts at 0 until setPort; no range is enforced.
	 */
	private int port;
	
	
	public String getHost() {
		return host;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public void setRememberMe(boolean rememberMe) {
		this.rememberMe = rememberMe;
	}
	public boolean isRememberMe() {
		return rememberMe;
	}
	public int getPort() {
		return port;
	}
	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}
	public String getUsername() {
		return username;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public boolean isSecure() {
		return secure;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPassword() {
		return password;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public String getProxyPassword() {
		return proxyPassword;
	}
	public String getProxyHost() {
		return proxyHost;
	}
	public String getDomain() {
		return domain;
	}
	public void setSecure(boolean secure) {
		this.secure = secure;
	}
	
	
	
}
