/*
 * Static front end to log4j for nested performance timing and general logging. Class loading runs
 * initLogging, which configures log4j from a file named by a system property or from defaults.
 * Every branch ends in configureDefaults, leaving the PERFORMANCE logger non-additive, with a
 * console appender and level OFF. recordTiming keeps a stack of open PerfRecords per thread name
 * and logs each record at INFO. Other methods attach appenders or run a socket server that feeds
 * received events back into log4j.
 */
package com.velronia.perflog;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Stack;

import org.apache.log4j.AsyncAppender;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.net.SocketAppender;
import org.apache.log4j.xml.DOMConfigurator;

import unnamed.StringDecoder;

public class PerfLog {
    /**
     * Every timing record goes to the logger with this name.
     */
    private static final String LOGGER_NAME = "PERFORMANCE";

    public static final int CODE_10000 = 10000;
    public static final int CODE_30000 = 30000;
    public static final int CODE_20000 = 20000;
    public static final int START = 1;
    public static final int CODE_40000 = 40000;
    public static final int CODE_50000 = 50000;

    /**
     * If a socket appender is activated, keep a reference to it to remove later
     */
    private static SocketAppender socketAppender;

    public static void stopSocketAppender() {
        if (socketAppender == null) return;
        LogManager.getLoggerRepository().getRootLogger().removeAppender(socketAppender);
        socketAppender.close();
    }

    public static void startSocketAppender(String host, int port) {

        // Only this reference is kept; stopSocketAppender removes whichever appender was stored
        // last.
        socketAppender = new SanitizingSocketAppender(host, port);
        LogManager.getLoggerRepository().getRootLogger().addAppender(socketAppender);
        // The threshold is set after the appender is attached.
        socketAppender.setThreshold(Priority.INFO);
    }

    public static void setEnabled(boolean enabled) {
        // INFO is the level recordTiming checks, so this switches timing on and off.
        if (enabled) Logger.getLogger(LOGGER_NAME).setLevel(Level.INFO);
        else Logger.getLogger(LOGGER_NAME).setLevel(Level.OFF);
    }

    static {
        // Runs once on class load, before any recordTiming call can use stacksByThread.
        initLogging();
    }

    private static void initLogging() {
        String confFile = null;
        try {
            confFile = System.getProperty(StringDecoder.decode(""));
        } catch (SecurityException se) {
        }
        // Created here because recordTiming reads this map without a null check.
        stacksByThread = new Hashtable<String, Stack<PerfRecord>>(23);
        // A missing or empty property, or one the security manager blocks, falls back to
        // property-based setup.
        if (confFile == null || confFile.length() == 0) {
            configureFromProperties();
        } else {
            // The first suffix test sends the file to DOMConfigurator, the second to
            // PropertyConfigurator; either way configureDefaults then resets the performance
            // logger.
            if (confFile.endsWith(StringDecoder.decode(""))) {
                DOMConfigurator.configure(confFile);
                configureDefaults();
            } else if (confFile.endsWith(StringDecoder.decode(""))) {
                PropertyConfigurator.configure(confFile);
                configureDefaults();
            } else {
                System.out.println(StringDecoder.decode(""));
                configureFromProperties();
            }
        }

    }

    /**
     * Runs on a new thread, so it returns at once. If the port cannot be bound, the message is
     * printed and the thread ends, but the forwarding appender stays attached to the root logger.
     */
    public static void serveLogs(final LogSink logSink, final int port) {
        Runnable runnable = new Runnable() {
            public void run() {
                ForwardingAppender appender = new ForwardingAppender(logSink);
                appender.setThreshold(Priority.INFO);
                LogManager.getLoggerRepository().getRootLogger().addAppender(appender);
                try {
                    ServerSocket serverSocket = new ServerSocket(port);
                    while (true) {
                        Socket socket = serverSocket.accept();
                        Thread t = new Thread(new SocketEventReader(socket, LogManager.getLoggerRepository()));
                        t.start();
                    }
                } catch (IOException e) {
                    System.out.println(StringDecoder.decode("") + e.getMessage());
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Each call adds one more async appender. The buffer holds up to 4096 events. Non-additivity
     * keeps timing records away from root appenders, and INFO enables recordTiming.
     */
    public static void attachAsyncAppender(EventSink writer) {
        AsyncAppender asyncAppender = new AsyncAppender();
        asyncAppender.setBufferSize(4096);
        asyncAppender.addAppender(new ParsingAppender(writer));
        Logger.getLogger(LOGGER_NAME).addAppender(asyncAppender);
        Logger.getLogger(LOGGER_NAME).setAdditivity(false);
        Logger.getLogger(LOGGER_NAME).setLevel(Level.INFO);
    }

    /**
     * The file appender is added only when the property is non-empty. The OFF level at the end
     * means recordTiming does nothing until setEnabled(true) or attachAsyncAppender raises it.
     */
    private static void configureDefaults() {
        String logFile = null;
        try {
            logFile = System.getProperty(StringDecoder.decode(""), "");
        } catch (SecurityException se) {
        }
        if (logFile != null && logFile.length() > 0) {
            try {
                FileAppender app = null;
                app = new FileAppender(new PerfLayout(), logFile, true);
                Logger.getLogger(LOGGER_NAME).addAppender(app);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Always add a console appender
        Logger.getLogger(LOGGER_NAME).addAppender(new ConsoleAppender(new PerfLayout()));

        Logger.getLogger(LOGGER_NAME).setAdditivity(false);
        Logger.getLogger(LOGGER_NAME).setLevel(Level.OFF);
    }

    public static final int END = 0;
    /**
     * Keyed by thread name, so two threads with the same name share one stack.
     */
    public static Hashtable<String, Stack<PerfRecord>> stacksByThread;

    /**
     * Opens (START) or closes a timed section for the calling thread and logs
     * the record to the performance logger.
     */
    public static void recordTiming(int marker, Object source, String message) {

        // Checked first so a disabled logger costs only this call.
        if (!Logger.getLogger(LOGGER_NAME).isInfoEnabled()) return;

        PerfRecord rec;
        String thread = Thread.currentThread().getName();
        String cat;
        if (source instanceof String) cat = source.toString();
        else cat = source.getClass().getName();

        Stack<PerfRecord> stack = (Stack<PerfRecord>) stacksByThread.get(thread);
        // Depth is the stack size before the push: the outermost section gets 0, the next nested
        // one 1. The sequence comes from the same counter key on every START call.
        if (marker == START) {
            // This is the start
            if (stack == null) stack = new Stack<PerfRecord>();
            rec = new PerfRecord(stack.size(), SequenceCounters.next(StringDecoder.decode("")));
            rec.setSource(cat);
            rec.setThread(thread);
            rec.setStartMessage(message);
            stack.push(rec);
        }
        else {
            // An END on a thread with no stack yet makes a fresh depth-0 record numbered by a
            // counter keyed by the thread name. setEndMessage is not called, so endTime stays -1
            // and the record reads as open.
            if (stack == null) {
                stack = new Stack<PerfRecord>();
                rec = new PerfRecord(stack.size(), SequenceCounters.next(thread));
                rec.setStartMessage(StringDecoder.decode("") + message);
            } else {
                // Once a thread has a stack, END calls must not outnumber START calls: pop on an
                // empty stack throws EmptyStackException.
                rec = stack.pop();
                rec.setEndMessage(message);
            }
            rec.setSource(cat);
            rec.setThread(thread);
        }

        // Stores a newly created stack; for a thread that only saw END this stores an empty one.
        stacksByThread.put(thread, stack); // Restore stack to internal map

        // The record itself is the message object, which lets PerfLayout recognise it and call
        // describe.
        Logger.getLogger(LOGGER_NAME).log(Level.INFO, rec);
    }

    public static void logAt(int level, Object source, String message, Throwable t) {
        String cat = "Unknown";
        if (source instanceof String) cat = source.toString();
        else cat = source.getClass().getName();
        // Level.toLevel maps an unrecognised integer to DEBUG.
        Logger.getLogger(cat).log(Level.toLevel(level), message, t);
    }

    public static void logAt(int level, Object source, String message) {
        // Both branches reach the four-argument form with the same logger name, since a non-String
        // source becomes its class name first.
        if (source instanceof String) logAt(level, source, message, null);
        else logAt(level, source.getClass().getName(), message, null);
    }

    public static boolean isDebugEnabled2(Object source) {
        String cat = "Unknown";
        if (source instanceof String) cat = source.toString();
        else cat = source.getClass().getName();
        return Logger.getLogger(cat).isDebugEnabled();
    }

    private static void configureFromProperties() {
        System.out.println(StringDecoder.decode(""));
        // BasicConfigurator adds a console appender to the root; any property value that matches
        // none of the tests leaves the root at INFO.
        BasicConfigurator.configure();
        String level = System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
        if (level.equalsIgnoreCase(StringDecoder.decode(""))) {
            LogManager.getLoggerRepository().getRootLogger().setLevel(Level.DEBUG);
        } else if (level.equalsIgnoreCase(StringDecoder.decode(""))) {
            LogManager.getLoggerRepository().getRootLogger().setLevel(Level.WARN);
        } else if (level.equalsIgnoreCase(StringDecoder.decode(""))) {
            LogManager.getLoggerRepository().getRootLogger().setLevel(Level.ERROR);
        } else {
            LogManager.getLoggerRepository().getRootLogger().setLevel(Level.INFO);
        }
        configureDefaults();
    }

    public static void shutdown() {
        LogManager.shutdown();
    }

    public static void addSocketAppender(String host, int port) {
        // No threshold is set and no reference is kept, so stopSocketAppender does not remove this
        // appender.
        SocketAppender sa = new SocketAppender(host, port);
        Logger.getLogger(LOGGER_NAME).addAppender(sa);

    }

}
