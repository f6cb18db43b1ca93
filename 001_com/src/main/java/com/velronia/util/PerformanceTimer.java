/*
 * Collects step timings. Each mark records the time since the previous mark, or since construction
 * for the first, under a step label. report logs the steps longest first, between a header line
 * and a footer line that name the timer.
 */
package com.velronia.util;

import com.velronia.core.log.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.StringDecoder;

/**
 * 
 * This is a simple class for collecting performance metrics
 *
 */
public class PerformanceTimer {
	
	private static final String TAG ="PerformanceTracker";  
	private String label;

	private List<Timing> timings = new ArrayList<Timing>();
	private long lastTime = System.currentTimeMillis();
		
	public void report() {  
		Logger2.log(10000,  TAG, (new StringBuilder(StringDecoder.decode(""))).append(label).append(StringDecoder.decode("")).toString());
		
		try {
			List<String> list = getSortedTimings();
			for (String s: list) {
				Logger2.log(10000,TAG, s);
			}
		} catch (Throwable t) {
			// A failure while sorting or formatting is logged as an error, and the footer is still
			// written.
			Logger2.log(40000,  TAG, (new StringBuilder(StringDecoder.decode(""))).append(t.getMessage()).toString());
		}
		Logger2.log(10000,  TAG, (new StringBuilder(StringDecoder.decode(""))).append(label).append(StringDecoder.decode("")).toString());
	}
	
	/**
	 * Marks the timing of a step
	 */
	public void mark(String label) {
		// For example, if the timer is constructed at 1000 ms and marked at 1250 ms, the step
		// shows 250; lastTime then moves to the current time for the next mark.
		timings.add(new Timing(this, lastTime, label));
		lastTime = System.currentTimeMillis();
	}
	
	/**
	 * Returns a sorted list of timings
	 */
	public List<String> getSortedTimings() {

		List<Timing> list = new ArrayList<Timing>();
		list.addAll(timings);
		// Sorting a copy keeps timings in insertion order for getTimings.
		Collections.sort(list);

		List<String> newList = new ArrayList<String>();
		for (Timing t : list) {
			newList.add(t.toString());
		}

		return newList;
	}

	public List<String> getTimings() {

		List<String> list = new ArrayList<String>();
		for (Timing t : timings) {
			list.add(t.toString());
		}
		return list;
	}
	
	public PerformanceTimer(String s) {
		label = s;
	}	
	
}
