/*
 * Holds one shared, lazily created list of session listeners that callers add to, remove from and
 * read. The getListeners method returns the live list itself, so changes made through it alter the
 * registry.
 */
package com.velronia.sradef.util;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSessionListener;

/**
 * Keeps a list of HttpSessionListener classes. 
 */
public class SessionListenerRegistry {

	private List<HttpSessionListener> listeners;
	
	public void removeListener(HttpSessionListener listener) {
		// Only the first equal entry is removed, because addListener accepts duplicates.
		listeners.remove(listener);
	}

	private static SessionListenerRegistry instance = null;
	
	public static SessionListenerRegistry getInstance() {
		if (instance == null) {
			instance = new SessionListenerRegistry();
		}
		return instance;
	}
	
	private SessionListenerRegistry() {
		listeners = new ArrayList<HttpSessionListener>();
	}

	public void addListener(HttpSessionListener listener) {
		listeners.add(listener);
	}
	
	public List<HttpSessionListener> getListeners() {
		return listeners;
	}
}
