package com.velronia.perflog;

import java.net.InetAddress;

import org.apache.log4j.net.SocketAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * <code>SanitizingSocketAppender</code> extends <code>SocketAppender</code> and
 * rebuilds each outgoing log entry with a new <code>PerfLogger</code> and
 * without throwable information before it is sent.
 * 
 */
public class SanitizingSocketAppender extends SocketAppender
{
	public SanitizingSocketAppender()
	{
	}
	public SanitizingSocketAppender( String remoteHost, int port )
	{
		super( remoteHost, port );
	}
	public SanitizingSocketAppender( InetAddress address, int port )
	{
		super( address, port );
	}

	@Override
	public void append(LoggingEvent event)
	{
		PerfLogger logger = new PerfLogger();
		
		event = new LoggingEvent( 
				event.fqnOfCategoryClass,
				logger,
				event.getLevel(),
				event.getMessage(),
				null);
		super.append( event );
	}
}
