/*
 * Stand-in for a record of the maker's watchdog service (com.velronia.watchdog.api), not part of
 * this source: one row of the summary the service keeps of a watched server. The service can't
 * be reached (see KennelKeeper), so no record is ever made.
 */
package com.velronia.watchdog.api;

public class SummaryRecord {

	private final Object[] values;

	public SummaryRecord(Object... values) {
		this.values = values.clone();
	}

	/** The row's values, for the page's table */
	public Object[] toArray() {
		return values.clone();
	}
}
