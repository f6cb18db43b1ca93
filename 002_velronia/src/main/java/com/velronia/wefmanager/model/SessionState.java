/*
 * Exposes session values through a lazily created singleton that stores nothing itself. Each
 * getter forwards to the RemoteFileCache singleton, so results reflect the cache at the moment of
 * the call.
 */
package com.velronia.wefmanager.model;

import com.velronia.wefmanager.support.RemoteFileCache;

public class SessionState {

	private static SessionState instance = null;

	private SessionState() {

	}

	public String getLabel() {
		return RemoteFileCache.getInstance().extractSection();
	}

	public String getAddress() {
		return RemoteFileCache.getInstance().extractAfterMarker();
	}

	public boolean isActive() {
		return RemoteFileCache.getInstance().isValid();
	}

	public String getToken() {
		return RemoteFileCache.getInstance().readFileContent();
	}

	public String getStatus() {
		return RemoteFileCache.getInstance().extractVersion();
	}

	public String getMode() {
		return RemoteFileCache.getInstance().extractPrefix();
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static SessionState getInstance() {
		if (instance == null) {
			instance = new SessionState();
		}
		return instance;
	}

}
