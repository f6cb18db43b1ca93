package com.velronia.util;

import java.util.Hashtable;

/**
 * This class counts the number of times a item being tracked is hit 
 *
 */
public class HitCounter {

	private static HitCounter instance = null;
	
	private Hashtable<String, Integer> counts = new Hashtable<String, Integer>(4999);
	
	private int count (String key) {

		Integer hits = counts.get(key);
		
		if (hits == null) {
			hits = new Integer(1);
		} else {
			hits = new Integer(hits.intValue() + 1);
		}
		counts.put(key, hits);

		return hits;
	}
 
	private HitCounter () {
		
	}
	
	public static int increment (String key) {

		if (instance == null) {
			instance = new HitCounter();
		}
		
		return instance.count(key);
	}
	


}
