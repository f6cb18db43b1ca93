/*
 * Receives serialized log4j LoggingEvents over a socket and feeds each one to the logger of the
 * same name in a repository. The constructor wraps the socket stream in an ObjectInputStream that
 * resolves only a fixed list of classes. run then reads events until the stream ends or fails,
 * logs why it stopped, and closes the stream. If opening the stream fails, input stays null.
 */
package com.velronia.perflog;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;
import java.net.SocketException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

import unnamed.StringDecoder;

/**
 * <code>SocketEventReader</code> reads serialized logging events from a
 * socket and passes them to the loggers of a repository
 */
public class SocketEventReader implements Runnable
{
	Socket socket;
	LoggerRepository repository;
	ObjectInputStream input;

/**
 * Construct a new <code>SocketEventReader</code> instance.
 */
public SocketEventReader( Socket socket, LoggerRepository repository)
{
	this.socket = socket;
	this.repository = repository;

	try
	{
		input = openEventStream(new BufferedInputStream(socket.getInputStream()));
	}
	catch(Exception ex)
	{
		PerfLog.logAt(40000, this, StringDecoder.decode( "" ) + socket.toString() + ex );
	}
}

/**
 * Open an object stream that only resolves the classes making up a logging event.
 */
private static ObjectInputStream openEventStream( InputStream in ) throws IOException
{
	return new ObjectInputStream( in )
	{
		@Override
		protected Class<?> resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException
		{
			String name = desc.getName();
			// Only these exact class names are resolved. Any other name, including a subclass,
			// raises InvalidClassException, which run catches as an IOException and which ends the
			// read loop.
			if ( !( name.equals( LoggingEvent.class.getName() )
					|| name.equals( LocationInfo.class.getName() )
					|| name.equals( ThrowableInformation.class.getName() )
					|| name.equals( Level.class.getName() )
					|| name.equals( Priority.class.getName() )
					|| name.equals( java.util.Hashtable.class.getName() )
					|| name.equals( String.class.getName() )
					|| name.equals( String[].class.getName() ) ) )
			{
				throw new InvalidClassException( name, "Unexpected class in logging event stream" );
			}
			return super.resolveClass( desc );
		}
	};
}

/**
 * Entry point for this reader.
 */
@Override
public void run( )
{
	try
	{
		 while(true)
		 {
			LoggingEvent event = (LoggingEvent) input.readObject();
			Logger logger = repository.getLogger(event.getLoggerName());
			// Events below the logger's effective level are dropped here: with an effective level
			// of INFO, a DEBUG event is read but not appended.
			if (event.getLevel().isGreaterOrEqual(logger.getEffectiveLevel()))
			{
				logger.callAppenders(event);
			}
		 }
	}
	catch (EOFException e)
	{
		// Reached when the peer closes the stream. EOFException and SocketException must stay
		// before the IOException catch, as both are its subclasses.
		PerfLog.logAt(30000, this, StringDecoder.decode( "" ) );
	}
	catch (SocketException e)
	{
		PerfLog.logAt(30000, this, StringDecoder.decode( "" ) );
	}
	catch (IOException e)
	{
		PerfLog.logAt(30000, this, StringDecoder.decode( "" ) + e );
		PerfLog.logAt(30000, this, StringDecoder.decode( "" ) );
	}
	catch (Exception e)
	{
		PerfLog.logAt(30000, this, StringDecoder.decode( "" ), e );
	}

	// Runs after every exit path from the loop, so the stream is closed once reading stops for any
	// reason.
	try { input.close( ); } catch(Exception e ) { PerfLog.logAt(30000, this, StringDecoder.decode( "" ), e );}
 }

}
