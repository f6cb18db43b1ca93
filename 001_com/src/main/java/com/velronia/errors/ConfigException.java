package com.velronia.errors;

public class ConfigException extends Exception {
	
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
