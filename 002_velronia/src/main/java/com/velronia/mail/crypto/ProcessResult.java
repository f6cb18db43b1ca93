package com.velronia.mail.crypto;

/**
 * The outcome of reading a signed or encrypted message.
 */
public enum ProcessResult {
	SUCCESS, INVALID_MESSAGE, UNKNOWN_ALGORITHM, BAD_KEY, ERROR
}
