package com.velronia.twofactor;

/**
 * The outcome of checking a second-factor code.
 */
public enum TwoFactorResult {
	SUCCESS, FAILED, EXPIRED, INVALID
}
