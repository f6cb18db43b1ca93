package com.velronia.client;

/**
 * Outcome of a relay request.
 */
public enum RelayStatus {
	SUCCESS, EMPTY, PENDING, ERROR
}
