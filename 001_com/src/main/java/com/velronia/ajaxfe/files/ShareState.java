package com.velronia.ajaxfe.files;

/**
 * Whether the transfer of a session is still running or done.
 */
public enum ShareState {
	ACTIVE, DONE;
}
