/*
 * Unchecked exception with only message and optional-cause constructors, adding no fields.
 */
package com.velronia.core.exceptions;

public class ServiceRuntimeException extends RuntimeException{

	public ServiceRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServiceRuntimeException(String message) {
		super(message);
	}

}
