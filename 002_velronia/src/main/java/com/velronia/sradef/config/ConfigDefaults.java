/*
 * Shared default constants: the HTTP port as a string, a download location, a password parameter
 * name and the key of a login-alert setting.
 */
package com.velronia.sradef.config;

public interface ConfigDefaults {

	// Default HTTP Port
	String HTTP_PORT = "80";

	// OpenSSL download URL
	String OPENSSL_DOWNLOAD_URL = "http://downloads.example/files/opensslWin32.zip";

	String PASSWORD_PARAM = "password"; 
	
	String LOGIN_ALERT_EVERY_ATTEMPT_KEY = "send.login.alerts.for.every.attempt";
	
}
