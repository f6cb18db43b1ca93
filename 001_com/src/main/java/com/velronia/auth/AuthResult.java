package com.velronia.auth;

/**
 * Result of an admin login check: the login, the admin's role (or -1 unknown
 * login, -2 wrong password, -3 address not allowed) and level.
 */
public class AuthResult {
	private final int code;

	public AuthResult(String login, int code, int level) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
