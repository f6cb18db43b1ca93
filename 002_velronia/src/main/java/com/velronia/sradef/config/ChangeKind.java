package com.velronia.sradef.config;

/**
 * The kinds of change to a user account that a RequestHandler is told about.
 */
public enum ChangeKind {
	ADD, UPDATE, DELETE, ALERT;
}
