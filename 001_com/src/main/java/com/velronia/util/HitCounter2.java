/*
 * Counts hits per string key in one lazily created shared instance: increment reads the current
 * count, stores one more, starting at 1 for an unseen key, and returns the new value.
 */
package com.velronia.util;

import java.util.Hashtable;

/**
 * This class keeps track of hits per key
 * 
 */
public class HitCounter2 {
	private Hashtable<String, Integer> counts = new Hashtable<String, Integer>(4999);
	private static HitCounter2 instance = null;

	public static int increment(String key) {

		if (instance == null) {
			instance = new HitCounter2();
		}

		return instance.incrementCount(key);
	}

	private HitCounter2() {
	}

	private int incrementCount(String key) {
		
		Integer value = counts.get(key); 
		Integer counter = null;
		if (value == null) {
			counter = new Integer(1);
		} else {
			counter = new Integer(value.intValue() + 1);
		}

		counts.put(key, counter);
		
		return counter;
	}
	
}
