/*
 * Blocking collection where a caller waits until an item equal to a given value is present and
 * then removes it; add wakes all waiting callers through notifyAll so each rescans.
 */
package com.velronia.util;

import java.util.ArrayList;

public class WaitQueue {

	ArrayList<Object> items = new ArrayList <Object> ();

	public synchronized Object removeMatching (Object value)  {
		return removeMatchingTimed (value, 0);
	}

	public synchronized int size() {
		return items.size();
	}

	public synchronized void add (Object value) {
		items.add (value);
		notifyAll();
	}

	/**
	 * 
	 * @param o
	 * @param timeout in milliseconds
	 * @return
	 */
	public synchronized Object removeMatchingTimed (Object o, long timeout) {
		try {
			int s = -1;
			boolean waited = false;
			// Scans from the newest item to the oldest and removes the first equal one. With
			// timeout 0 it waits indefinitely and rescans after every wake-up. With a positive
			// timeout it waits once, rescans once, and returns null if there is still no match. An
			// interrupt also returns null.
			do {
				s = items.size() - 1;
				while (s  >= 0) {
					Object value = null;
					value = items .get (s);
					if (o.equals (value )) {
						items .remove (s);
						return value;
					}
					s --;
				}

				if (waited) {
					return null;
				}

				wait (timeout);
				if (timeout != 0) waited = true;
			} while (true);
		} catch (InterruptedException e) {
			//Don't do any thing
		}
		return null;
	}
}
