package com.velronia.mail;

/**
 * The outcome of checking the DKIM signature of a message.
 */
public enum VerifyResult {
	NONE, PASSED, KEY_ERROR, FAILED, ERROR
}
