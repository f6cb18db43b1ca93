/*
 * Provides a static front end over log4j 1.x, configured once when the class is first loaded.
 * Based on a system property, initialize uses an XML or properties configuration file or falls
 * back to BasicConfigurator; each path then attaches appenders to the PERFORMANCE logger. The many
 * log, write and error methods all pass through logWithLevel, which picks a logger by string or
 * class name. The trace method emits TimingRecord objects on PERFORMANCE only while that logger is
 * at INFO. startServer receives LoggingEvent objects from sockets and replays them through the
 * local loggers.
 */
package com.velronia.core.log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Stack;

import org.apache.log4j.AsyncAppender;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.net.SocketAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.xml.DOMConfigurator;

import unnamed.StringDecoder;

public class Logger2 {
	public static final int OFF_LEVEL = 0;
	/**
	 * These values equal log4j's integer levels for TRACE through FATAL, so logWithLevel converts
	 * them with Level.toLevel.
	 */
	public static final int ERROR_LEVEL = 40000;
	public static final int FATAL_LEVEL = 50000;
	public static final int TRACE_LEVEL = 10000;
	public static final int DEBUG_LEVEL = 20000;
	public static final int WARN_LEVEL = 30000;
	private static final String LOGGER_NAME = "PERFORMANCE";
	/**
	 * trace treats a direction equal to this as entering a section and any other value as leaving
	 * one.
	 */
	public static final int ENTER_TYPE = 1;
	private static SocketAppender remoteAppender;
	/**
	 * Keyed by thread name, not by Thread object, so threads that share a name share one stack.
	 * Hashtable synchronizes each single get and put.
	 */
	public static Hashtable<String,Stack<TimingRecord>> threadStacks;
	/**
	 * Lists the only class names eventReader's stream will resolve. Any other class in the stream
	 * raises InvalidClassException and ends that connection.
	 */
	private static final Set<String> EVENT_CLASSES = new HashSet<String>(Arrays.asList(
			"org.apache.log4j.spi.LoggingEvent",
			"org.apache.log4j.spi.LocationInfo",
			"org.apache.log4j.spi.ThrowableInformation",
			"java.util.Hashtable",
			"java.lang.String",
			"[Ljava.lang.String;",
			"java.lang.Number",
			"java.lang.Boolean",
			"java.lang.Byte",
			"java.lang.Character",
			"java.lang.Short",
			"java.lang.Integer",
			"java.lang.Long",
			"java.lang.Float",
			"java.lang.Double"));
	
	static { initialize(); }
	
	/**
	 * The AsyncAppender buffers up to 4096 events, so the sink runs on log4j's dispatcher thread
	 * and not the caller's. Setting INFO turns trace output on, and disabling additivity keeps
	 * these events away from root appenders.
	 */
	public static void addAsyncAppender(RecordConsumer sink) {
		AsyncAppender asnc = new AsyncAppender();
		asnc.setBufferSize(4096);
		RecordAppender recordAppender = new RecordAppender(sink);		
		asnc.addAppender(recordAppender);
		Logger.getLogger(LOGGER_NAME).addAppender(asnc);
		Logger.getLogger(LOGGER_NAME).setAdditivity(false);
		Logger.getLogger(LOGGER_NAME).setLevel(Level.INFO);		    	
	}
	/**
	 * The reference is kept so removeSocketAppender can detach it. The appender goes on the root
	 * logger and passes only INFO and above.
	 */
	public static void addRemoteAppender(String host, int port) {
		remoteAppender = new ForwardingSocketAppender (host,port);
		LogManager.getLoggerRepository().getRootLogger().addAppender(remoteAppender);
		remoteAppender.setThreshold(Priority.INFO);
	}
	/**
	 * Attaches only to PERFORMANCE and is not stored, so removeSocketAppender does not affect it.
	 */
	public static void addSocketAppender(String host, int port) {
		SocketAppender sa = new SocketAppender(host,port);
		Logger.getLogger(LOGGER_NAME).addAppender(sa);
	}
	/**
	 * Runs after any configuration file has been applied, so these appenders are added on top of
	 * whatever that file attached to PERFORMANCE.
	 */
	private static void configureAppenders() {
		String filename = null;		
		try {
			filename = System.getProperty(StringDecoder.decode(""),"");
		} catch(SecurityException e) {
		}
		// A missing or empty property, or a SecurityException while reading it, skips the file
		// appender; the console appender is still added.
		if ((filename!=null) && (filename.length()>0)) {
			try {
				Layout layout = null; 
				layout = new MessageLayout();
				FileAppender fa = new FileAppender(layout,filename,true);
				Logger.getLogger(LOGGER_NAME).addAppender(fa);
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		Logger.getLogger(LOGGER_NAME).addAppender(new ConsoleAppender(new MessageLayout()));
		Logger.getLogger(LOGGER_NAME).setAdditivity(false);
		// PERFORMANCE starts OFF, so trace does nothing until setEnabled(true) or addAsyncAppender
		// raises it to INFO.
		Logger.getLogger(LOGGER_NAME).setLevel(Level.OFF);		    			
	}
	private static void configureDefault() {
		System.out.println(StringDecoder.decode(""));
		BasicConfigurator.configure();
		// The property is compared case-insensitively with three values in turn; anything else,
		// including the default, leaves the root logger at INFO.
		String level =  System.getProperty(StringDecoder.decode(""),StringDecoder.decode(""));
		if (level.equalsIgnoreCase(StringDecoder.decode(""))) LogManager.getLoggerRepository().getRootLogger().setLevel(Level.DEBUG);
		else if (level.equalsIgnoreCase(StringDecoder.decode(""))) LogManager.getLoggerRepository().getRootLogger().setLevel(Level.WARN);
		else if (level.equalsIgnoreCase(StringDecoder.decode(""))) LogManager.getLoggerRepository().getRootLogger().setLevel(Level.ERROR);
		else LogManager.getLoggerRepository().getRootLogger().setLevel(Level.INFO);
		configureAppenders();
	}
	private static void initialize() {
		String confFile =  null;
		try {
			confFile = System.getProperty(StringDecoder.decode(""));
		} catch(SecurityException e) {			
		}
		// Created before any configuration, so trace always finds the map.
		threadStacks = new Hashtable<String,Stack<TimingRecord>>(23);
		// Picks a configurator by the ending of the file name; a missing, empty or unrecognized
		// name falls back to configureDefault.
		if ((confFile!=null) && (confFile.length()!=0)){
			if (confFile.endsWith(StringDecoder.decode(""))) {
				DOMConfigurator.configure(confFile);
				configureAppenders();
			} else if (confFile.endsWith(StringDecoder.decode(""))) {
				PropertyConfigurator.configure(confFile);
				configureAppenders();
			} else {
				System.out.println(StringDecoder.decode(""));
				configureDefault();					
			}
		} else configureDefault();
	}
	public static boolean isDebugEnabledFor(Object obj) {
		// A String argument names the logger directly, and any other object uses its class name; a
		// null argument throws NullPointerException from getClass.
		String className = obj.getClass().getName();
		if (obj instanceof String ) className = obj.toString();
		return Logger.getLogger(className).isDebugEnabled();
	}
	public static void log2(int level, Object obj, String s) {		
		if (obj instanceof String) logWithLevel(level, obj, s, null);
		else logWithLevel(level, obj.getClass().getName(), s, null);
	}
	public static void logWithLevel(int level, Object obj, String message, Throwable t) {
		String s = "Unknown";
		if (obj instanceof String ) s = obj.toString();
		else s = obj.getClass().getName();
		// Level.toLevel returns DEBUG for an integer that matches no log4j level.
		Logger.getLogger(s).log(Level.toLevel(level), message, t);
	}	
	/**
	 * This overload and each one after it up to logToCategory hand their arguments to logWithLevel
	 * unchanged, so the level argument alone decides severity, even in error and logError.
	 */
	public static void log(int level, Object obj, String message) {
		logWithLevel(level, obj, message, null);
	}
	public static void log(int level, Object obj, String message, Throwable t) {
		logWithLevel(level, obj, message, t);
	}
	public static void write(int level, Object obj, String message) {
		logWithLevel(level, obj, message, null);
	}
	public static void write(int level, Object obj, String message, Throwable t) {
		logWithLevel(level, obj, message, t);
	}
	public static void record(int level, Object obj, String message) {
		logWithLevel(level, obj, message, null);
	}
	public static void error(int level, Object obj, String message) {
		logWithLevel(level, obj, message, null);
	}
	public static void error(int level, Object obj, String message, Throwable t) {
		logWithLevel(level, obj, message, t);
	}
	public static void logMessage(int level, Object obj, String message) {
		logWithLevel(level, obj, message, null);
	}
	public static void logMessage(int level, Object obj, String message, Throwable t) {
		logWithLevel(level, obj, message, t);
	}
	public static void logError(int level, Object obj, String message) {
		logWithLevel(level, obj, message, null);
	}
	public static void logError(int level, Object obj, String message, Throwable t) {
		logWithLevel(level, obj, message, t);
	}
	public static void logException(int level, Object obj, String message, Throwable t) {
		logWithLevel(level, obj, message, t);
	}
	public static void logThrowable(int level, Object obj, String message, Throwable t) {
		logWithLevel(level, obj, message, t);
	}
	public static void logToCategory(int level, Object obj, String message) {
		logWithLevel(level, obj, message, null);
	}
	/**
	 * LogManager.shutdown closes every log4j appender, so logging after this call writes nothing.
	 */
	public static void close() {
		shutdown();
	}
	/**
	 * This and the next three checks test DEBUG on the named logger, not the INFO level that trace
	 * depends on.
	 */
	public static boolean isEnabled(Object obj) {
		return isDebugEnabledFor(obj);
	}
	public static boolean isLoggable(Object obj) {
		return isDebugEnabledFor(obj);
	}
	public static boolean isCategoryEnabled(String category) {
		return isDebugEnabledFor(category);
	}
	public static boolean isDebugEnabled(Object obj) {
		return isDebugEnabledFor(obj);
	}
	public static void removeSocketAppender() {
		// Does nothing before addRemoteAppender has been called.
		if(remoteAppender== null) return;
		LogManager.getLoggerRepository().getRootLogger().removeAppender(remoteAppender);
		remoteAppender.close();
	}
	public static void setEnabled(boolean value) {
		if (value) {
			Logger.getLogger(LOGGER_NAME).setLevel(Level.INFO);
		} else {
			Logger.getLogger(LOGGER_NAME).setLevel(Level.OFF);
		}
	}
	public static void shutdown() {
		LogManager.shutdown();
	}
	/**
	 * Everything runs on a new thread, so the caller returns at once, and a failure to bind the
	 * port appears only as a printed message. The SinkAppender on root receives the replayed
	 * remote events as well as local root events at INFO or above.
	 */
	public static void startServer(RecordSink sink, final int port) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				SinkAppender recordAppender = new SinkAppender(sink);
				recordAppender.setThreshold(Priority.INFO);
				LogManager.getLoggerRepository().getRootLogger().addAppender(recordAppender);
				ServerSocket serverSocket;
				try {
					serverSocket = new ServerSocket(port);
					// Each accepted connection gets its own reader thread. The loop ends only on
					// an IOException, which stops further accepts.
					while(true) {
						Socket clientSocket = serverSocket.accept();
						Runnable r = eventReader(clientSocket);
						new Thread(r).start();					
					}
				} catch (IOException e) {
					System.out.println(StringDecoder.decode("")+e.getMessage());
					return;				
				}
			}
		};
		new Thread(run).start();
	}
	private static Runnable eventReader(final Socket socket) {
		return new Runnable() {
			@Override
			public void run() {
				ObjectInputStream ois = null;
				try {
					ois = new ObjectInputStream(new BufferedInputStream(socket.getInputStream())) {
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
							// Rejects any class outside EVENT_CLASSES before it is loaded.
							if (!EVENT_CLASSES.contains(desc.getName())) throw new InvalidClassException(desc.getName(), "Unexpected class in log event stream");
							return super.resolveClass(desc);
						}
					};
					while (true) {
						// Each event goes through the local logger of the same name and is passed
						// to appenders only if its level meets that logger's effective level.
						LoggingEvent event = (LoggingEvent) ois.readObject();
						Logger remote = LogManager.getLoggerRepository().getLogger(event.getLoggerName());
						if (event.getLevel().isGreaterOrEqual(remote.getEffectiveLevel())) remote.callAppenders(event);
					}
				} catch (Exception e) {
				} finally {
					try {
						if (ois != null) ois.close();
					} catch (IOException e) {
					}
					try {
						socket.close();
					} catch (IOException e) {
					}
				}
			}
		};
	}
	// Keeps a per-thread stack of timing records: pushed on enter, popped on exit.
	public static void trace(int direction, Object obj, String key) {
		// With PERFORMANCE OFF, as it is after configuration, this returns before any record is
		// built.
		boolean b = Logger.getLogger(LOGGER_NAME).isInfoEnabled();
		if (!b) return;
		Thread th = Thread.currentThread();
		String threadName = th.getName();
		String className;
		if (obj instanceof String )className = obj.toString();
		else className = obj.getClass().getName();
		Stack<TimingRecord> stack = threadStacks.get(threadName);
		TimingRecord tr;
		if (direction == ENTER_TYPE) {
			if (stack==null) stack = new Stack<TimingRecord>();
			// The first argument is the depth before the push: an outer enter gets 0 and an enter
			// nested inside it gets 1.
			tr = new TimingRecord(stack.size(), CounterRegistry.nextCounter(StringDecoder.decode("")));
			tr.setSource(className);
			tr.setName(threadName);
			tr.setMessage(key);
			stack.push(tr);
		} else {
			// An exit with no stack for this thread builds a standalone record and stores an empty
			// stack. If the stack exists but is empty, Stack.pop throws EmptyStackException.
			if (stack==null){
				stack = new Stack<TimingRecord>();
				tr = new TimingRecord(stack.size(), CounterRegistry.nextCounter(threadName));
				tr.setMessage(StringDecoder.decode("")+key);
			}else{
				// Pops the most recent enter for this thread, so exits must mirror enters in
				// reverse order.
				tr = (TimingRecord)stack.pop();
				tr.setKey(key);
			}
			tr.setSource(className);
			tr.setName(threadName);		
		}		
		// Stores the stack even when it was just created, so later calls on this thread find it.
		threadStacks.put(threadName,stack);
		// Logs the TimingRecord object itself as the message, for both enter and exit, so
		// appenders such as RecordAppender receive the record rather than text.
		Logger.getLogger(LOGGER_NAME).log(Level.INFO, tr);		
	}
}
