/*
 * Holds one timed step for PerformanceTracker: the time between the tracker's previous mark and
 * this object's creation, plus a label. It sorts slowest first and prints as the padded elapsed
 * time followed by the label.
 */
package com.velronia.util;

import unnamed.Strings;

class Checkpoint implements Comparable<Checkpoint> {
	/**
	 * startMillis is the tracker's previous mark, which is passed in by the caller.
	 */
	long startMillis;
	long timestamp;
	String label;
	final PerformanceTracker owner;

	long elapsedMillis() {
		return timestamp - startMillis;
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Checkpoint another) {
		// inverted slowest comes first
		return Long.compare(another.elapsedMillis(), elapsedMillis());
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The elapsed milliseconds are padded to width 6 with spaces through FileUtils2.padLeft.
		return Strings.decode("") + FileUtils2.padLeft(elapsedMillis() + "", 6, ' ') + Strings.decode("") + label; //$NON-NLS-1$ //$NON-NLS-2$
	}

	Checkpoint(PerformanceTracker owner, long startTimeInMillis, String label) {
		this.owner = owner;
		this.label = label;
		// With a start of 1000 and creation at 1250, elapsedMillis gives 250.
		this.timestamp = System.currentTimeMillis();
		this.startMillis = startTimeInMillis;
	}
}
