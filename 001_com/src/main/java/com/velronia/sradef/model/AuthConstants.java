/*
 * Shared constants: configuration key names, a download address and a default port, all held as
 * strings.
 */
package com.velronia.sradef.model;

public interface AuthConstants {

	static final String ALERT_EVERY_ATTEMPT_KEY = "send.login.alerts.for.every.attempt";

	static final String OPENSSL_DOWNLOAD_URL = "http://downloads.example/files/opensslWin32.zip";

	static final String PASSWORD_KEY = "password";

	/**
	 * Held as text, so numeric use requires parsing first.
	 */
	static final String DEFAULT_PORT = "80";
}
