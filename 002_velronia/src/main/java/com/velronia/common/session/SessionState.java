package com.velronia.common.session;

/**
 * Whether the transfer of a session is still running or done.
 */
public enum SessionState {
	ACTIVE, DONE;
}
