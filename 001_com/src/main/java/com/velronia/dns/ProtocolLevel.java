package com.velronia.dns;

/**
 * The class of an enhanced mail status code (RFC 3463), read from its first digit.
 */
public enum ProtocolLevel {
	SUCCESS, TRANSIENT_FAILURE, PERMANENT_FAILURE, OTHER
}
