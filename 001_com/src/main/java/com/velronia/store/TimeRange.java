/*
 * Mutable holder for a start and end long, with no check that start precedes end.
 */
package com.velronia.store;

public class TimeRange {

	private long start;
	private long end;

	public void setStart(long start) {
		this.start = start;
	}

	public long getStart() {
		return start;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public long getEnd() {
		return end;
	}
}
