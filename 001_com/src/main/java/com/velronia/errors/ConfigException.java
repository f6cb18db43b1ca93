/*
 * An exception type extending CheckedWrapperException, built from a message alone or a message
 * with its cause.
 */
package com.velronia.errors;

public class ConfigException extends com.velronia.core.exceptions.CheckedWrapperException {
	
	/**
	 * Constructor
	 */
	public ConfigException(String aMessage, Throwable aThrowable) {
		super(aMessage, aThrowable);
	}

	/**
	 * Constructor
	 */
	public ConfigException(String aMessage) {
		super(aMessage);
	}

}
