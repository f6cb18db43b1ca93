package com.velronia.sradef.auth;

/**
 * Where a user stands in the second step of logging in.
 */
public enum TwoFactorState {
	PENDING, CODE_SENT, VERIFIED
}
