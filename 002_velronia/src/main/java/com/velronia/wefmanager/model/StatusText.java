/*
 * Singleton that builds status strings from decoded fixed fragments. textFor chooses between two
 * texts by its flag, and both describe methods append a suffix to that choice.
 */
package com.velronia.wefmanager.model;

import unnamed.StringDecoder;

public class StatusText {

	private static StatusText instance = null;

	public static StatusText getInstance() {
		if (instance == null) {
			instance = new StatusText();
		}
		return instance;
	}

	/**
	 * Passes isStopped straight through as textFor's flag, so true selects textFor's first branch.
	 */
	public String describeWithSuffix(boolean isStopped) {
		String statusPrefix = textFor(isStopped);
		return statusPrefix + StringDecoder.decode("");
	}

	public String textFor(boolean isActive) {
		return isActive ? StringDecoder.decode("") : StringDecoder.decode("");
	}

	private StatusText() {
	}

	public String describeDefault() {
		String statusPrefix = textFor(false);
		return statusPrefix + StringDecoder.decode("");
	}

}
