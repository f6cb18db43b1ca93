/*
 * An unchecked exception that holds only a message and, optionally, the Throwable that caused it.
 */
package com.velronia.errors;

public class WrapperRuntimeException extends RuntimeException {

	/**
	 * Constructor
	 */
	public WrapperRuntimeException(String aMessage) {
		super(aMessage);
	}

	/**
	 * Constructor
	 */
	public WrapperRuntimeException(String aMessage, Throwable aThrowable) {
		super(aMessage, aThrowable);
	}

}
