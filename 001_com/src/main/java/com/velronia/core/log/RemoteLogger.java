package com.velronia.core.log;

import org.apache.log4j.Logger;

import unnamed.StringDecoder;

/**
 * This class is used with the Log4j project
 */
public class RemoteLogger extends Logger 
{
	public RemoteLogger() 
	{
		super(StringDecoder.decode(""));
	}
}
