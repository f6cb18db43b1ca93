package com.velronia.auth;

/**
 * One admin login as AdminRegistry keeps it.
 */
class AdminEntry {
	String login;
	String password;
	int role;
	int level;
	String allowedIps;
}
