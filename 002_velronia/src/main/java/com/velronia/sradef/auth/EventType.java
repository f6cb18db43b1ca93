package com.velronia.sradef.auth;

/**
 * The kinds of suspicious request that count against a client address.
 */
public enum EventType {
	NO_CONFIG_FILE,NO_USERS,WRONG_AUTH_CODE,MISSING_TOKEN,BAD_PROBE,NO_TCP_PASSWORD,MISSING_TRAILER,UNKNOWN_ROUTE;
}
