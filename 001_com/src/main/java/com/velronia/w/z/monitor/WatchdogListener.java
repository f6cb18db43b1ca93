package com.velronia.w.z.monitor;

/**
 * 
 * Define an interface for objects who wants to be notified whenever the
 * Watchdog wakes up to check things out.
 */
public interface WatchdogListener {

	/**
	 * This callback is generated once per interval, as per the Watchdog.
	 * 
	 * @param verboseInResult
	 *            true when the run was forced rather than scheduled
	 */
	public void onCheck(final boolean verboseInResult);

	/**
	 * Every listener must provide a one line definition for itself. The
	 * Watchdog logs it before and after invoking the listener.
	 * 
	 * @return The description of this WatchdogListener
	 */
	public String getDescription();

}
