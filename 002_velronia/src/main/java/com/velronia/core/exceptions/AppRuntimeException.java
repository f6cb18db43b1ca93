/*
 * Unchecked exception with only message and optional-cause constructors, adding no fields.
 */
package com.velronia.core.exceptions;

public class AppRuntimeException extends RuntimeException{

	public AppRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public AppRuntimeException(String message) {
		super(message);
	}

}
