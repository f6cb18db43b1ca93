/*
 * A SocketAppender that rebuilds each event before sending it.
 */
package com.velronia.core.log;

import java.net.InetAddress;

import org.apache.log4j.net.SocketAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * This class will forward the logging information to a socket.
 */
public class ForwardingSocketAppender extends SocketAppender 
{
	public ForwardingSocketAppender(String address, int port) 
	{
		super(address, port);
	}
	
	public ForwardingSocketAppender(InetAddress addresss, int port)
	{
		super(addresss, port);
	}

    public ForwardingSocketAppender() 
    {
    }

	public void append(LoggingEvent loggingEvent) 
	{
		RemoteLogger remoteLogger = new RemoteLogger();
		// The copy keeps the caller class name, level and message, but uses a new RemoteLogger as
		// its logger and passes null for the throwable, so an exception attached to the original
		// is not sent.
		loggingEvent = new LoggingEvent(loggingEvent.fqnOfCategoryClass, remoteLogger, 
		        loggingEvent.getLevel(), loggingEvent.getMessage(), null);
		super.append(loggingEvent);
	}
}
