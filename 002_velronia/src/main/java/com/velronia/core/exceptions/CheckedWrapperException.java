/*
 * Checked exception that carries only a message and an optional cause.
 */
package com.velronia.core.exceptions;

public class CheckedWrapperException extends Exception{

	public CheckedWrapperException(String message, Throwable cause) {
		super(message, cause);
	}

	public CheckedWrapperException(String message) {
		super(message);
	}
}
