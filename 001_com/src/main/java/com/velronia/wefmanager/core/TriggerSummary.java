package com.velronia.wefmanager.core;

/**
 * The settings of one Active Directory server: domain, host, base DN, group, LDAP type and the
 * user filter and attributes.
 */
public class TriggerSummary {

	String path;
	String title;
	String flags;
	String argument;
	String comment;
	String expiry;
	String fileFilter;
	String program;

	@Override
	public String toString() {
		return title + " " + path + " " + flags + " " + argument + " " + comment + " " + expiry + " " + fileFilter + " " + program;
	}
}
