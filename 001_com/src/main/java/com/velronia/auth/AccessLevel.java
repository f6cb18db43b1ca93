package com.velronia.auth;

/**
 * State of an admin's second factor: none set up, verified and current, or expired.
 */
public enum AccessLevel {
	NONE(0), ACTIVE(1), EXPIRED(2);

	private final int value;

	AccessLevel(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
