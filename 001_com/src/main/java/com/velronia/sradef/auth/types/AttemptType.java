package com.velronia.sradef.auth.types;

/** The kinds of access attempt that LoginThrottle counts per address. */
public enum AttemptType {
	USER_LOGIN, SHARE_PASSWORD, ADMIN_LOGIN, API_REQUEST, FILE_TRANSFER, PASSWORD_RESET, REGISTRATION, DEFAULT, FAILURE
}
