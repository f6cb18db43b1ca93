package com.velronia.core.dns.lookup.listeners;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Vector;

/**
 * The listeners registered with a notifier, in the order they were added.
 */
public class ListenerRegistry implements Serializable {

	private final Vector<EventListener> listeners = new Vector<EventListener>();

	public void add(EventListener listener) {
		listeners.add(listener);
	}

	public void remove(EventListener listener) {
		listeners.remove(listener);
	}

	public int size() {
		return listeners.size();
	}

	public Enumeration<EventListener> elements() {
		return listeners.elements();
	}
}
