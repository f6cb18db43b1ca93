/*
 * Tracks build progress as done/total counts, either for one current key or, in keyed mode, per
 * key in a table, plus counters for key changes, hits and removals. Callers reach a shared
 * instance through getInstance, choose the mode with setKeyed, feed counts through update and
 * remove, and read them back as raw numbers or a percentage. reset clears only the state of the
 * current mode.
 */
package com.velronia.app.ant.stats;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import unnamed.StringDecoder;

public class BuildStatistics {

	//Two types of entries: 1) most recent key/progress,  2) all keys/progress
	private int changeCount;
	private int removals;
	private Hashtable<String, Entry> entries = new Hashtable<String, Entry>(5);
	
	private String label;
	
	private int done;
	private int total;
	private String currentKey;
	private int hits;
	private boolean finished = false;
	private boolean keyed = false;
	
	
	private static BuildStatistics instance = null;
	
	private static class Entry {
		int done;
		int total;
		String key;
		
	}
	
	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static BuildStatistics getInstance() {
		if ( instance == null)
			instance = new BuildStatistics();
		return instance;
	}
	
	private BuildStatistics() {
		reset();
	}
	/**
	 * In keyed mode an unknown key gives -1; otherwise the result is done/total*100, so done 3 of
	 * total 4 gives 75.0. In unkeyed mode the key is ignored and 0 is returned until both counts
	 * are positive, which also covers the -1 values left by reset.
	 */
	public float percentage( String key) {
		if ( keyed) {
			Entry e = entries.get(key);
			if ( e == null)
				return -1;
			return (float)e.done/e.total * 100;
		} else {
			if ( done > 0 && total > 0)
				return (float)done/total * 100;
		}
		return 0;
	}
	
	public synchronized void incrementHits() {
		this.hits++;
	}

	public List<String> getKeys() {
		if ( keyed) {
			Enumeration<String> enu = entries.keys();
			List<String> list = new ArrayList<String>( entries.size());
			while (enu.hasMoreElements()) {
				list.add(enu.nextElement());
			}
			return list;
		}
		return null;
	}
	
	public int getDone() {
		return done;
	}
	
	public int getTotal() {
		return total;
	}

	/**
	 * The change counter compares against currentKey, which only the unkeyed branch updates. In
	 * keyed mode the total is stored only when a key is first seen; later calls change just its
	 * done count.
	 */
	public void update ( String key, int done, int total) {
		if ( !key.equals( currentKey)) 
			changeCount++;
		if ( keyed) {
			Entry e = entries.get(key);
			if ( e == null) {
				e = new Entry();
				e.key = key;
				e.total = total;
				entries.put( key, e);
			}
			e.done = done;
			
			
		} else {
			this.currentKey = key;
			this.done = done;
			this.total = total;
		}
		
	}
	
	public synchronized void setLabel( String s) {
		this.label = s;
	}
	
	public String getLabel() {
		return this.label;
	}
	
	public void setKeyed( boolean keyed) {
		this.keyed = keyed;
	}
	
	/**
	 * In unkeyed mode a removal marks the current work complete by setting done to total. The
	 * removal counter grows on every call, even for a key that had no entry.
	 */
	public void remove( String key) {
		Entry e = entries.get(key);
		if ( e != null) {
			entries.remove(key);
		}
		if ( !keyed) {
			done = total;
		}
		removals++;
		
	}
	public String getCurrentKey() {
		return currentKey;
	}

	/**
	 * Runs from the constructor while keyed is still false, so the unkeyed fields start at
	 * currentKey "", done and total -1. The removal counter is not cleared here.
	 */
	public void reset() {
		if ( keyed) {
			entries = new Hashtable<String, BuildStatistics.Entry>(5);
		} else {
			finished = false;
			currentKey = "";
			done = total = -1;
			changeCount = 0;
			hits = 0;
		}

	}

	public int getChangeCount() {
		return changeCount;
	}
	
	/**
	 * Non-positive percentages, including -1 for an unknown key, give an empty string; others get
	 * exactly one fraction digit in the default locale, so 75 becomes 75.0 followed by a suffix
	 * from StringDecoder.
	 */
	public String formatPercentage( String key) {
		float dbl = percentage(key);
		if ( dbl <= 0) 
			return "";
		
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits( 1);
		nf.setMinimumFractionDigits( 1);
		
		return nf.format( dbl) + StringDecoder.m("");
	}

	public void finish() {
		this.finished = true;
	}
	
	public int getHits() {
		return hits;
	}

	public int getRemovals() {
		return removals;
	}

	public boolean isFinished() {
		return finished;
	}
}
