package com.velronia.sradef.model;

public class Settings {

	private static Settings instance;

	public static synchronized Settings getInstance() {
		if (instance == null) {
			instance = new Settings();
		}
		return instance;
	}
}
