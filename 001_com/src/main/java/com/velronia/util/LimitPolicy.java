/*
 * Supplies RateLimiter's maximum count and purge timeout in minutes, and receives its request and
 * over-limit logging.
 */
package com.velronia.util;

public interface LimitPolicy {
	public int getMaxCount ();
	public int getTimeoutMinutes ();
	public void logAllowed(String key, String addr, String useragent, int counter, byte type);
	public void logRequest(String key, String addr, String useragent, int counter, byte type);
}
