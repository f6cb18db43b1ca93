/*
 * Holds one step of a PerformanceTimer: the time of the previous mark and the time of its own
 * creation, whose difference is the step length used both for ordering and for the padded report
 * line.
 */
package com.velronia.util;

import unnamed.StringDecoder;

/**
 * 	A single entry in the performance report
 * 
 */
class Timing implements Comparable<Timing>{

	long createdAt, previousTime;
	String label;
	final PerformanceTimer owner;
	
	/**
	 * Longer steps sort first
	 */
	@Override
	public int compareTo(Timing arg0) {
		// The arguments are swapped to sort descending: steps of 300 and 100 ms compare as
		// Long.compare(100, 300), so the 300 ms step comes first.
		return Long.compare(arg0.elapsed(), elapsed());
	}

	Timing(final PerformanceTimer owner, long previousTime, String label) {
		this.owner = owner;
		this.label = label;
		this.createdAt = System.currentTimeMillis();
		this.previousTime = previousTime;
	}
	
	public String toString() {
		return (new StringBuilder(StringDecoder.decode(""))).append(FileUtils2.pad((new StringBuilder()).append(elapsed()).toString(), 6, ' ')).append(StringDecoder.decode("")).append(label).toString();
	}
	
	long elapsed() {
		return (createdAt - previousTime);
	}
	
}
