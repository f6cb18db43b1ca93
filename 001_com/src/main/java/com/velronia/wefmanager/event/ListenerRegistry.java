/*
 * Holds one shared list of event listeners and passes each event to them in registration order.
 * The single-file variant wraps its file in a one-element list and logs the code and listener
 * count before delegating.
 */
package com.velronia.wefmanager.event;

import com.velronia.core.log.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

/**
 * 
 * Keeps track of listeners of the system
 * 
 */
public class ListenerRegistry {
	
	private List<EventListener> listeners;

	private ListenerRegistry() {
		super();
		listeners = new ArrayList<EventListener>();
	}

	private static ListenerRegistry instance = null;
	/**
	 * The registry is created on the first call and the same instance is returned afterwards.
	 */
	public static ListenerRegistry getInstance() {
		if (instance == null)
			instance = new ListenerRegistry();
		return instance;
	}

	public void addListener(EventListener listener) {
	    listeners.add(listener);
	}

	public void notifyListeners(HttpServletRequest request, List<File> files, int code, String licenseInfo, int percentCompleted, Object message, String payload) {
		// Size is re-read on every pass, so a listener added during dispatch is also called in
		// that pass.
		for(int i = 0; i < listeners.size(); i++) listeners.get(i).onEvent(request, files, code, licenseInfo, percentCompleted, message, payload);
	}

	public void notifyListenersWithFile(HttpServletRequest request, File file, int code, String licenseInfo, int percentCompleted, Object message, String payload) {
		// Form a list from the given file
		List<File> files = new ArrayList<File>(1);
		files.add(file);
		Logger2.log(10000, StringDecoder.m(""), StringDecoder.m("") + code  + StringDecoder.m("") + listeners.size());
		notifyListeners(request, files, code, licenseInfo, percentCompleted, message, payload);
	}
}
