/*
 * An unchecked exception that holds only a message and, optionally, the Throwable that caused it.
 */
package com.velronia.errors;

public class ValidationRuntimeException extends RuntimeException {

	/**
	 * Constructor
	 */
	public ValidationRuntimeException(String aMessage) {
		super(aMessage);
	}

	/**
	 * Constructor
	 */
	public ValidationRuntimeException(String aMessage, Throwable aThrowable) {
		super(aMessage, aThrowable);
	}

}
