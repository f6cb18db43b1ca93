package com.velronia.sradef.config;

public class ServerSettings {

	private static ServerSettings instance;

	public static synchronized ServerSettings getInstance() {
		if (instance == null) {
			instance = new ServerSettings();
		}
		return instance;
	}
}
