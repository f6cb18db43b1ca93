/*
 * Holds one host entry in package-private fields that same-package code sets and reads directly.
 */
package com.velronia.wefmanager.support;

import unnamed.StringDecoder;

public class HostConfig {
	String username;
	String extra;
	String password;
	String protocol;
	String label;
	String comment;
	String domain;
	String hostName;

	/**
	 * Joins host name, domain, username, password and extra, each after a decoded separator;
	 * protocol, label and comment are omitted.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(StringDecoder.decode("")); sb.append(hostName);
		sb.append(StringDecoder.decode("")); sb.append(domain);
		sb.append(StringDecoder.decode("")); sb.append(username);
		sb.append(StringDecoder.decode("")); sb.append(password);
		sb.append(StringDecoder.decode("")); sb.append(extra);
		return sb.toString();
	}
	
}
