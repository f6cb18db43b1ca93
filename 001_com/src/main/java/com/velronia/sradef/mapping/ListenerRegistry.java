/*
 * A process-wide registry that passes request lifecycle events and actions on to every registered
 * RequestListener. Callers obtain the single instance through getInstance, register listeners with
 * addListener, and then call the fire methods while a request is handled. Each fire method walks
 * the list in registration order and forwards its arguments unchanged.
 */
package com.velronia.sradef.mapping;

import com.velronia.sradef.db.BackupRecord;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ListenerRegistry {

	/**
	 * Package-visible, so code in the same package can change the list directly; duplicates are
	 * allowed and get each event once per registration.
	 */
	List<RequestListener> listeners = new ArrayList<RequestListener>(5);
	private static ListenerRegistry instance = null;
	
	
	private ListenerRegistry() {
		
	}
	
	public void addListener(RequestListener listener) {
		listeners.add(listener);
	}

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static ListenerRegistry getInstance() {
		if (ListenerRegistry.instance == null) {
			ListenerRegistry.instance = new ListenerRegistry();
		}
		return ListenerRegistry.instance;
	}
	
	public void fireStart(String ip, boolean loggedIn, Connection conn, HttpServletRequest request) throws SQLException {
		RequestListener listener = null;
		// If a listener throws SQLException, the loop ends and the listeners after it are not
		// called.
		for (int i = 0; i < listeners.size(); i++) {
			listener = listeners.get(i);
			listener.afterRequest(ip, loggedIn, conn, request);
		}
	}
	
	/**
	 * No checked exception is declared, but a runtime exception from one listener still skips the
	 * listeners after it.
	 */
	public void fireAction(Connection conn, HttpServletRequest request, BackupRecord hdf, BackupRecord db, String actionType, String targetDir, String targetFile, String attribute, String directional) {
		RequestListener listener = null;
		for (int i = 0; i < listeners.size(); i++) {
			listener = listeners.get(i);
			listener.onAction(conn, request, hdf, db, actionType, targetDir, targetFile, attribute, directional);
		}

	}
	
	public void fireEnd(String ip, boolean loggedIn, Connection conn, HttpServletRequest request) throws SQLException {
		RequestListener listener = null;
		for (int i = 0; i < listeners.size(); i++) {
			listener = listeners.get(i);
			listener.beforeRequest(ip, loggedIn, conn, request);
		}
	}
}
