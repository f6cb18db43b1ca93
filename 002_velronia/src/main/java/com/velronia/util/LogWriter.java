/*
 * Keeps one appending, buffered PrintWriter per file path in a shared map and opens it on the
 * first write to that path. The single instance registers itself with the Watchdog as a monitored
 * task. write only buffers lines; setRunning flushes every writer and also closes them when passed
 * true, and flush calls it with false.
 */
package com.velronia.util;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.watchdog.MonitoredTask;
import com.velronia.watchdog.Watchdog;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import unnamed.StringDecoder;

public class LogWriter implements MonitoredTask {

	private Hashtable<String, PrintWriter> writers = new Hashtable<String, PrintWriter>();
	private static LogWriter _instance = null;

	private LogWriter() {
		Watchdog.getInstance().addTask( this);
	}

	/**
	 * Synchronized, so two threads writing to the same new path cannot both open a writer for it.
	 */
	public synchronized void write( String line, String file) throws ErrorCodeException {
		PrintWriter writer = writers.get( file);
		if ( writer == null) {
			writer = openWriter( file);
		}

		writer.println( line);
	}

	private PrintWriter openWriter( String filePath) throws ErrorCodeException {
		try {
			// Opens the file in append mode with autoflush off, so text reaches the file only when
			// setRunning flushes it or the buffer fills.
			PrintWriter out = new PrintWriter( new BufferedWriter(new FileWriter( filePath, true)), false);
			writers.put( filePath, out);
			return out;
		} catch ( IOException ex) {
			throw new ErrorCodeException( ex.getMessage(), ex);
		}
	}

	/**
	 * Passes false, so the writers are flushed but stay open for more writes.
	 */
	public void flush() {
		setRunning( false);
	}

	@Override
	public String getName2() {
		return StringDecoder.decode( "");
	}

	public static LogWriter getInstance() {
		if ( _instance == null) {
			_instance = new LogWriter();
		}
		return _instance;
	}

	/**
	 * Flushes every open writer and, when running is true, also closes it.
	 */
	@Override
	public void setRunning(boolean running) {
		Enumeration<PrintWriter> outs = writers.elements();
		while ( outs.hasMoreElements()) {
			PrintWriter out = outs.nextElement();
			out.flush();
			if ( running) {
				out.close();
			}
		}
	}
}
