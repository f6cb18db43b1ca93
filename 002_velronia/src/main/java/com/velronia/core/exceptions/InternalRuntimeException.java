/*
 * Unchecked exception with only message and optional-cause constructors, adding no fields.
 */
package com.velronia.core.exceptions;

public class InternalRuntimeException extends RuntimeException{

	public InternalRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public InternalRuntimeException(String message) {
		super(message);
	}

}
