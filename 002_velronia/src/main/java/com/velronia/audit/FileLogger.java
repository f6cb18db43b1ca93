/*
 * Builds separator-delimited audit lines and appends them to a log file that the subclass chooses
 * through getLogFile. write checks the name, description and ip, and sends ERROR and WARN entries
 * to PerfLog when the payload or error detail is present. It then asks openWriter for a writer,
 * builds one line and writes it. openWriter keeps one buffered append-mode writer per instance and
 * opens a new one when there is none or when getLogFile returns a file with a different name, so a
 * subclass can switch files by changing what it returns.
 */
package com.velronia.audit;

import com.velronia.core.exceptions.ServiceRuntimeException;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import unnamed.StringDecoder;

public abstract class FileLogger {

	protected static final String EMPTY = "";

	// Field separator in the log lines - name and ip _cannot_ have a '|' character in them
	protected static final char SEPARATOR = '|';

	/**
	 * The numeric levels run from LEVEL_OFF = 0 through ERROR 1, WARN 2, INFO 3, DEBUG 4, FINE 5,
	 * FINER 6 and TRACE 7 up to LEVEL_ALL = 8.
	 */
	protected static final int LEVEL_ALL = 8;

	protected static final int LEVEL_DEBUG = 4;

	protected static final int LEVEL_ERROR = 1;

	protected static final int LEVEL_FINE = 5;

	protected static final int LEVEL_FINER = 6;

	protected static final int LEVEL_INFO = 3;

	/**
	 * Static, so every FileLogger instance and subclass writes under the same monitor.
	 */
	protected static String LOCK = "";

	protected static final int LEVEL_OFF = 0;

	/**
	 * The file the cached writer currently appends to; openWriter compares its name with
	 * getLogFile's result to decide whether the writer can be reused.
	 */
	protected File logFile;

	protected static final int LEVEL_TRACE = 7;

	protected static final int LEVEL_WARN = 2;

	/**
	 * Kept open between calls; openWriter closes it before switching to another file.
	 */
	protected Writer writer;

	/**
	 * Static utility function that converts a user entered level name to a log level name.
	 */
	public static String parseLevel(String source_p) {
		// A null or empty input is caught here first, so later branches never call
		// equalsIgnoreCase with null; comparisons ignore case, the first match wins and unmatched
		// input falls through to the final else.
		if (source_p == null || source_p.isEmpty() || source_p.equalsIgnoreCase(StringDecoder.decode(""))) {
			return StringDecoder.decode("");
		} else 	if (source_p.equalsIgnoreCase(StringDecoder.decode(""))) {
			return StringDecoder.decode("");
		} else 	if (source_p.equalsIgnoreCase(EMPTY)) {
			return StringDecoder.decode("");
		} else 	if (source_p.equalsIgnoreCase(StringDecoder.decode(""))) {
			return StringDecoder.decode("");
		} else 	if (source_p.equalsIgnoreCase(EMPTY)) {
			return StringDecoder.decode("");
		} else {
			return StringDecoder.decode("");
		}
	}

	/**
	 * Appends one entry to the log file.
	 * @throws ServiceRuntimeException if name, description or ip is null, or if name or ip contains the separator
	 */
	public void write(long pid_p, LicenseToken token_p, LogLevel status_p, String name_p, String description_p, String ip_p, String payLoad_p, String errorDetail_p) {

		// Cannot have a '|' in the name or ip
		if (name_p != null && description_p != null && ip_p != null) {
			// Any position counts, including 0; a name such as "a|b" would add an extra field to
			// the line and shift every later column.
			if (name_p.indexOf(FileLogger.SEPARATOR) >= 0 || ip_p.indexOf(FileLogger.SEPARATOR) >= 0) {
				throw new ServiceRuntimeException(StringDecoder.decode(""));
			}
		} else {
			// Any null among name, description or ip is rejected before anything is logged;
			// payload and error detail may be null because escape turns null into an empty field.
			throw new ServiceRuntimeException(StringDecoder.decode(""));
		}

		// ERROR entries go to PerfLog only with a non-empty payload and WARN entries only with a
		// non-empty error detail; other levels go only to the file.
		if (status_p == LogLevel.ERROR) {

			if (payLoad_p != null && payLoad_p.length() > 0) {
				PerfLog.logAt(30000, this, new StringBuilder(StringDecoder.decode("")).append(name_p).append(StringDecoder.decode("")).append(ip_p).append(StringDecoder.decode("")).append(payLoad_p).append(StringDecoder.decode("")).append(errorDetail_p).toString());
			}

		} else if (status_p == LogLevel.WARN) {

			if (errorDetail_p != null && errorDetail_p.length() > 0) {
				PerfLog.logAt(30000, this, new StringBuilder(StringDecoder.decode("")).append(name_p).append(StringDecoder.decode("")).append(ip_p).append(StringDecoder.decode("")).append(payLoad_p).append(StringDecoder.decode("")).append(errorDetail_p).toString());
			}
		}

		// If openWriter returns null the entry is dropped without an error, although any PerfLog
		// message above has already been sent.
		Writer writer_p = openWriter();
		if (writer_p != null) {

			StringBuffer buffer = new StringBuffer();
			try {

				// Line layout: timestamp, pid, token key, level, name, escaped description, ip,
				// escaped payload and escaped error detail, each followed by the separator, then
				// FileUtils2.LINE_SEPARATOR.
				buffer.append(System.currentTimeMillis());
				buffer.append(SEPARATOR);

				buffer.append(pid_p);
				buffer.append(SEPARATOR);
				buffer.append(token_p.getKey());
				buffer.append(SEPARATOR);

				// ERROR, INFO, WARN and READ each have their own branch; any other LogLevel uses
				// the last one.
				if (status_p == LogLevel.ERROR) {
					buffer.append(StringDecoder.decode("")).append(SEPARATOR);
				} else 	if (status_p == LogLevel.INFO) {
					buffer.append(StringDecoder.decode("")).append(SEPARATOR);
				} else 	if (status_p == LogLevel.WARN) {
					buffer.append("").append(SEPARATOR);
				} else 	if (status_p == LogLevel.READ) {
					buffer.append("").append(SEPARATOR);
				} else {
					buffer.append("").append(SEPARATOR);
				}

				buffer.append(name_p).append(SEPARATOR); 
				buffer.append(escape(description_p)).append(SEPARATOR);
				buffer.append(ip_p).append(SEPARATOR);
				buffer.append(escape(payLoad_p)).append(SEPARATOR);
				buffer.append(escape(errorDetail_p)).append(SEPARATOR);
				buffer.append(FileUtils2.LINE_SEPARATOR);

				// Write the data
				synchronized (LOCK) {
					// The whole line is built before taking the lock, so only the single write
					// call is serialised and lines from concurrent callers are not mixed.
					writer_p.write(buffer.toString());
				}

				// The writer stays open for later entries, so it is only flushed here
				writer_p.flush();
			} catch (IOException e) {
				// The I/O failure is reported to PerfLog and not rethrown, so callers of write
				// never see it.
				PerfLog.logAt(30000, this, new StringBuilder(StringDecoder.decode("")).append(e.getMessage()).toString());
			}
		}
	}

	/**
	 * Opens an existing LOG file in APPEND mode or creates a new file.
	 */
	protected synchronized Writer openWriter() {

		// Called on every write, so the subclass can point logging at a new file at any time.
		File log_m = getLogFile();

		if (writer != null && logFile != null) {
			// Check if we already have this file opened
			if (logFile.getName().equals(log_m.getName())) {
				// Only file names are compared, so a file with the same name in another directory
				// reuses the open writer.
				return writer;
			}
		}

		try {

			if (writer != null) {
				// The old writer is closed before it is replaced, which flushes its buffer and
				// releases the file handle.
				writer.close();
				writer = null;
			}

			logFile = log_m;
			// Opening with append set to true keeps existing entries.
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile, true), EMPTY)); // Open file in append mode

		} catch (UnsupportedEncodingException e) {
			// After any failure the method still returns the field: the new writer on success,
			// otherwise whatever it held when the exception was thrown.
			PerfLog.logAt(40000, this, e.getMessage(), e);
		} catch (FileNotFoundException e) {
			PerfLog.logAt(40000, this, new StringBuilder(StringDecoder.decode("")).append(logFile).append(StringDecoder.decode("")).append(e.getMessage()).toString());
		} catch (IOException e) {
			PerfLog.logAt(40000, this, new StringBuilder(StringDecoder.decode("")).append(logFile).append(StringDecoder.decode("")).append(e.getMessage()).toString());
		}

		return writer;
	}

	/**
	 * Trims first, so " a " and "a" give the same result; null gives EMPTY, and the decimal
	 * String.hashCode may be negative.
	 */
	public String hashOf(String str) {
		if (str == null) {
			return EMPTY;
		} else {
			return new StringBuilder().append(str.trim().hashCode()).toString();
		}
	}

	public abstract File getLogFile();

	/**
	 * Null becomes an empty field, and a replacement is attempted only when the separator occurs.
	 */
	protected String escape(String str) {
		if (str == null) {
			return "";
		}
		if (str.indexOf(FileLogger.SEPARATOR) >= 0) {
			return FileUtils2.replace(str, StringDecoder.decode(""),	"" );
		}
		return str;
	}

	/**
	 * Null input becomes an empty string.
	 */
	public String sanitize(String str) {
		if (str == null) {
			return "";
		}
		if (str.indexOf("") >= 0) {
			return FileUtils2.replace(str,"", StringDecoder.decode("") );
		}
		return str;
	}
}
