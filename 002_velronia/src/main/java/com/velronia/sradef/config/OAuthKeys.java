/*
 * Holds one shared string constant, the key for the OAuth user.
 */
package com.velronia.sradef.config;

public interface OAuthKeys {
	String OAUTH_USER_KEY = "sv_OAuthUser";
}
