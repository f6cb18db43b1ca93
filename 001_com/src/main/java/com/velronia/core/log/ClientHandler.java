package com.velronia.core.log;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.Socket;
import java.net.SocketException;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.LoggingEvent;

import unnamed.StringDecoder;

/**
 * This class is used to receive Log4J information remotely.
 */
public class ClientHandler implements Runnable
{
	Socket socket;
	ObjectInputStream inStream;
	LoggerRepository repository;

	public void run() 
	{
		try 
		{
			while(true) 
			{
				// read an event from the wire
				LoggingEvent event = (LoggingEvent) inStream.readObject();
				// get a logger from the hierarchy. The name of the logger is taken to be the name contained in the event.
				Logger remoteLogger = repository.getLogger(event.getLoggerName());
				// pass the event on if its level is enabled
				if(event.getLevel().isGreaterOrEqual(remoteLogger.getEffectiveLevel())) 
				{
					remoteLogger.callAppenders(event);
				}
			}

		} 
		catch(EOFException ex) 
		{
			Logger2.log(30000, this, StringDecoder.decode(""));
		} 
		catch(SocketException ex) 
		{
			Logger2.log(30000, this, StringDecoder.decode(""));
		} 
		catch(IOException ex) 
		{
			Logger2.log(30000, this, StringDecoder.decode("") + ex);
			Logger2.log(30000, this, StringDecoder.decode(""));
		} 
		catch(Exception ex) 
		{
			Logger2.log(30000, this, StringDecoder.decode(""), ex);
		} 
		try 
		{
			inStream.close();
		} 
		catch(Exception ex) 
		{
			Logger2.log(30000, this, StringDecoder.decode(""), ex);
		}
	}

	public ClientHandler(Socket socket, LoggerRepository loggerRepository) 
	{
		this.socket = socket;
		this.repository = loggerRepository;
		try 
		{
			inStream = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
			inStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter("org.apache.log4j.spi.LoggingEvent;org.apache.log4j.spi.LocationInfo;org.apache.log4j.spi.ThrowableInformation;java.base/*;!*"));
		}
		catch(Exception ex) 
		{
			Logger2.log(40000, this, StringDecoder.decode("") + socket.toString() + ex);
		}
	}
}
