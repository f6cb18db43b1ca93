package com.velronia.dns.lookup;

import com.velronia.core.dns.lookup.listeners.ListenerRegistry;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * This class has been created to allow callers to register event handlers, and be notified of
 * status messages.
 */
public class EventNotifier implements Serializable {

	private Object source;
	private ListenerRegistry listeners = new ListenerRegistry();

	/**
	 * Notifies all listeners of a change in the current status
	 */
	public void notifyStringChange(String event, String data) {
		Enumeration e = listeners.elements();
		ServerEvent statusEvent = new ServerEvent(source, event, data);

		for (; e.hasMoreElements();) {
			((StatusListener) e.nextElement()).onEventFired(statusEvent);
		}
	}

	/**
	 * Notifies all listeners of a change in the current status
	 */
	public void notifyIntChange(int event, String data) {
		Enumeration e = listeners.elements();
		ServerEvent statusEvent = new ServerEvent(source, event, data);

		for (; e.hasMoreElements();) {
			((StatusListener) e.nextElement()).onEventReported(statusEvent);
		}
	}

	/**
	 * Constructs an EventNotifier whose events carry the given source.
	 */
	public EventNotifier(Object source) {
		this.source = source;
	}

	/**
	 * Returns the number of listeners registered to the status notifier
	 */
	public int listenerCount() {
		return listeners.size();
	}

	/**
	 * Adds a listener to be notified of system events
	 */
	public void addListener(StatusListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes a listener from the list to be notified of system events
	 */
	public void removeListener(StatusListener listener) {
		listeners.remove(listener);
	}

}
