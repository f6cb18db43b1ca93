package com.velronia.sradef.auth;

/**
 * The activity state registered against a handler name.
 */
public class ActivityState {

	private final String handlerName;

	public ActivityState(String handlerName) {
		this.handlerName = handlerName;
	}
}
