/*
 * Runs a standalone receiver for log events sent over a socket. main takes a port and a second
 * argument, configures log4j with the basic console setup, then accepts connections forever. Each
 * connection gets its own thread running a ClientHandler, which feeds events into the global
 * logger repository.
 */
package com.velronia.core.log;

import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.LogManager;

import unnamed.StringDecoder;

/**
 * This class runs as a Log4J server
 */
public class LogServer 
{
	static int port;
	static Category log = Category.getInstance(LogServer.class.getName());
	  
	/**
	 * Prints the message and a usage line to standard error, then ends the process with status 1.
	 */
	static void fail(String s) 
	{
		System.err.println(s);
		System.err.println(StringDecoder.decode("") +LogServer.class.getName()+ StringDecoder.decode(""));
		System.exit(1);
	}
  
	public static void main(String[] args) 
	{
		if(args.length == 2)
		{
			configure(args[0], args[1]);
		}
		else
		{
			fail(StringDecoder.decode(""));
		}
    
		try 
		{
			log.info(StringDecoder.decode("") +port);
			ServerSocket serverSocket = new ServerSocket(port);
			while (true)
			{
				log.info(StringDecoder.decode(""));
				Socket socket = serverSocket.accept();
				log.info(StringDecoder.decode("") + socket.getInetAddress());
				log.info(StringDecoder.decode(""));
				Thread handler = new Thread(new ClientHandler(socket, LogManager.getLoggerRepository()));
				handler.start();
			}
		} 
		catch(Exception ex) 
		{
			ex.printStackTrace();
		}
	}
  
  
	/**
	 * Configure log4j the basic way
	 */
	static void configure(String portStr, String facility) 
	{
		try 
		{
			// A non-numeric port such as "abc" prints the stack trace and exits through fail
			// before log4j is configured.
			port = Integer.parseInt(portStr);
		} 
		catch(NumberFormatException ex) 
		{
			ex.printStackTrace();
			fail(StringDecoder.decode("") + portStr +StringDecoder.decode(""));
		}
		BasicConfigurator.configure();
	}
}
