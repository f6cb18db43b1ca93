/*
 * Measures a task in named steps. Each addCheckpoint records the time since the previous
 * checkpoint, or since construction for the first one, and lastMarkMillis is the state that links
 * consecutive checkpoints. getCheckpoints reports the steps in the order they were added.
 * getSortedReport reports them slowest first, using Checkpoint's inverted ordering. logReport
 * wraps the sorted lines between a header and a footer that carry the tracker name.
 */
package com.velronia.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.velronia.perflog.PerfLog;

import unnamed.Strings;

/**
 * Records named checkpoints with the time spent before each one and reports them, slowest first.
 */
public class PerformanceTracker {
	/**
	 * The list is kept in insertion order and is never sorted in place.
	 */
	private List<Checkpoint> checkpoints = new ArrayList<Checkpoint>();;
	/**
	 * Set at construction and again after every checkpoint.
	 */
	private long lastMarkMillis;
	private static final String TAG = "PerformanceTracker"; //$NON-NLS-1$
	private String name;

	public void logReport() {
		PerfLog.logAt(10000, TAG, Strings.decode("") //$NON-NLS-1$
				+ name + Strings.decode("")); //$NON-NLS-1$
		// Any failure while building or logging the report becomes one error line, and the footer
		// is still logged.
		try {
			List<String> report = getSortedReport();
			Iterator<String> i=report.iterator();
			while (i.hasNext()) {
				String s = (String) i.next();
				PerfLog.logAt(10000, TAG, s);
			}
		}
		catch (Throwable th) {
			PerfLog.logAt(40000, TAG, Strings.decode("") + th.getMessage()); //$NON-NLS-1$
		}
		PerfLog.logAt(10000, TAG, Strings.decode("") + name + Strings.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public List<String> getCheckpoints() {
		List<String> result = new ArrayList<String>();
		Iterator<Checkpoint> i=checkpoints.iterator();
		while (i.hasNext()) {
			Checkpoint p = (Checkpoint) i.next();
			result.add(p.toString());
		}
		return result;
	}

	/**
	 * Snapshot start time and what's being worked on
	 * 
	 * @param what
	 */
	public void addCheckpoint(String what) {
		// The checkpoint takes the old mark before it is moved. If the tracker starts at 0, step A
		// comes at 120 and step B at 200, they record 120 and 80.
		Checkpoint cp = new Checkpoint(this, lastMarkMillis, what);
		checkpoints.add(cp);
		// The mark is reset after the checkpoint is created, so any time spent creating it counts
		// toward the next step.
		lastMarkMillis = System.currentTimeMillis();
	}

	public PerformanceTracker(String what) {
		lastMarkMillis = System.currentTimeMillis();
		this.name = what;
	}

	public List<String> getSortedReport() {
		List<Checkpoint> temp = new ArrayList<Checkpoint>();
		// Sorting a copy leaves the insertion order that getCheckpoints returns unchanged.
		temp.addAll(this.checkpoints);
		Collections.sort(temp);
		List<String> result = new ArrayList<String>();
		Iterator<Checkpoint> i = temp.iterator();
		while (i.hasNext()) {
			Checkpoint p = (Checkpoint) i.next();
			result.add(p.toString());
		}
		return result;
	}
}
