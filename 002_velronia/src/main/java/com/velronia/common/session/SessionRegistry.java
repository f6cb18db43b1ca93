package com.velronia.common.session;

public class SessionRegistry {

	private static SessionRegistry instance;

	public static synchronized SessionRegistry getInstance() {
		if (instance == null) {
			instance = new SessionRegistry();
		}
		return instance;
	}
}
