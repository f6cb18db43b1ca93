package com.velronia.util;

public class TaskRegistry {

	private static TaskRegistry instance;

	public static synchronized TaskRegistry getInstance() {
		if (instance == null) {
			instance = new TaskRegistry();
		}
		return instance;
	}
}
