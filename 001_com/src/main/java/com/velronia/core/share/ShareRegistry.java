package com.velronia.core.share;

public class ShareRegistry {

	private static ShareRegistry instance;

	public static synchronized ShareRegistry getInstance() {
		if (instance == null) {
			instance = new ShareRegistry();
		}
		return instance;
	}
}
