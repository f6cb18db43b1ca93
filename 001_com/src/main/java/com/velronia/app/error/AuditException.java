package com.velronia.app.error;

/**
 * Thrown when an audit event is given with fields that can't be written.
 */
public class AuditException extends RuntimeException {

	public AuditException(String message) {
		super(message);
	}
}
