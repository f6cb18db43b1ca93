package com.velronia.sradef.model;

/**
 * The kind of change to a user that the user manager passes to its listeners.
 */
public enum RequestEvent {
	ACTION_ADD, ACTION_REMOVE, ACTION_UPDATE, LOGIN
}
