package com.velronia.auth;

/**
 * The kind of event an audit log line records.
 */
public enum AuditAction {
	LOGIN, LOGOUT, CHANGE, READ
}
