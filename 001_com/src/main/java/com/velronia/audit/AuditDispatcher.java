/*
 * Keeps one shared list of audit listeners and passes each file operation on to them.
 * notifyListeners first reads a system property and returns at once when it is unset or false.
 * Otherwise it trims one trailing character from the user context and builds a fresh AuditEvent
 * for each listener, so a listener that alters its event cannot affect the others. A throwable
 * from any listener is caught and logged, which also ends delivery to the listeners after it.
 */
package com.velronia.audit;

import com.velronia.core.log.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AuditDispatcher {
	public static final String EMPTY_PREFIX = "";
	public static final String EMPTY_KEY = "";
	public static final String NULL_SUFFIX = "";
	public static final String DEFAULT_VALUE = "";
	public static final String PROPERTY_KEY = "";
	protected List<AuditListener> listeners;
	
	private static AuditDispatcher instance = null;
	
	/**
	 * The constructor is private, so every caller shares this one instance and its listener list.
	 */
	public static AuditDispatcher getInstance() {
		if (instance==null) {
			instance = new AuditDispatcher();
		}
		return instance;
	}
	
	private AuditDispatcher() {
		listeners = new ArrayList<>();
	}

	public int getListenerCount() {
		return listeners.size();
	}
	
	public void notifyListeners(File targetFile, File sourceFile, FileOperation operation, String product, String target, String userName, String clientHost, String userContext, int typeCode) {
		// Defaults to "false", so auditing stays off unless the property is set to another value;
		// the check ignores case.
		String prop = System.getProperty(unnamed.L.m(""), "false");
		if (prop.equalsIgnoreCase("false")) {
			return;
		}
		try {
			if (userContext!=null) {
				if (userContext.endsWith(unnamed.L.m(""))) {
					// Removes exactly one trailing character when the suffix check matches.
					userContext = userContext.substring(0, userContext.length()-1);
				}
			}
			for (AuditListener listener: listeners) {
				AuditEvent event = new AuditEvent(targetFile, sourceFile, operation, product, target, userName, clientHost, userContext);
				event.typeCode = typeCode;
				listener.onEvent(event);
			}
		} catch (Throwable t) {
			Logger2.log(40000, this, unnamed.L.m("")+t.getMessage());
		}
	}

	public void addListener(AuditListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}
}
