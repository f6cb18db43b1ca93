package com.velronia.wefmanager.cache;

/**
 * State of the approval a folder waits for.
 */
public enum CacheStatus {
	NONE, PENDING, APPROVED, REJECTED, HELD
}
