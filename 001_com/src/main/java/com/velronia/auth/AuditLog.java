/*
 * Writes one separator-delimited line per audit event to a file chosen by the subclass, after
 * checking required fields and echoing selected login and change events to Logger2. logEvent
 * validates the input, builds the line, obtains a writer through openWriter and writes under a
 * lock shared by all instances. openWriter keeps one appending writer per instance and reopens it
 * whenever getLogFile returns a file with a different name, so subclasses can switch files between
 * calls.
 */
package com.velronia.auth;

import com.velronia.app.error.AuditException;
import com.velronia.audit.LicenseToken;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import strings.StringDecoder;

public abstract class AuditLog {

	protected static final char FIELD_SEPARATOR = '|';
	protected static final String EMPTY_TEXT = "";
	/**
	 * Static, so writes from every AuditLog instance are serialized, even when they go to
	 * different files.
	 */
	protected static String lock = "";
	/**
	 * Remembers which file the cached writer belongs to, so openWriter can tell when getLogFile
	 * has moved on.
	 */
	protected File logFile;
	protected Writer writer;
	
	protected static final int SEVERITY_EIGHT = 8;
	protected static final int SEVERITY_SEVEN = 7;
	protected static final int SEVERITY_SIX = 6;
	protected static final int SEVERITY_FIVE = 5;
	protected static final int SEVERITY_FOUR = 4;
	protected static final int SEVERITY_THREE = 3;
	protected static final int SEVERITY_TWO = 2;
	protected static final int SEVERITY_ONE = 1;
	protected static final int SEVERITY_ZERO = 0;
	
	public String sanitize(String text) {
		// null yields EMPTY_TEXT instead of an exception.
		if (text == null) {
			return EMPTY_TEXT;
		}
		if (text.indexOf(EMPTY_TEXT) >= 0) {
			text = FileUtils2.replace(text, EMPTY_TEXT, StringDecoder.decode(""));
		}
		return text;
	}

	/**
	 * Applied to source, detail and details, the free-text fields; null becomes EMPTY_TEXT and the
	 * text is rewritten only when it contains the field separator.
	 */
	protected String escape(String text) {
		if (text == null) {
			return EMPTY_TEXT;
		}
		if (text.indexOf(FIELD_SEPARATOR) >= 0) {
			text = FileUtils2.replace(text, StringDecoder.decode(""), EMPTY_TEXT);
		}
		return text;
	}

	/**
	 * Trims first, so inputs that differ only by surrounding whitespace give the same
	 * String.hashCode result, which may be negative.
	 */
	public String hashValue(String origin) {
		if (origin == null) {
			return EMPTY_TEXT;
		}
		origin = origin.trim();
		int value = origin.hashCode();
		return value + EMPTY_TEXT;
	}

	public abstract File getLogFile();

	public void logEvent(long eventTime, LicenseToken authResult, AuditAction action, String user, String source, 
			String target, String detail, String details) {
		// user and target are written unescaped and so must not contain the separator, while
		// source is escaped later; violations throw AuditException before anything is logged or
		// written.
		if (user == null || source == null || target == null) {
			throw new AuditException(StringDecoder.decode(""));
		}
		if (user.indexOf(FIELD_SEPARATOR) >= 0 || target.indexOf(FIELD_SEPARATOR) >= 0) {
			throw new AuditException(StringDecoder.decode(""));
		}
		// LOGIN events reach Logger2 only with a non-empty detail, CHANGE events only with
		// non-empty details; other actions go to the file alone.
		if (action == AuditAction.LOGIN) {
    		if (detail != null && detail.length() > 0) {
    			Logger2.log(30000, this, StringDecoder.decode("") + user + StringDecoder.decode("") + target
    					+ StringDecoder.decode("") + detail + StringDecoder.decode("") + details);
    		}
    	} else if (action == AuditAction.CHANGE && details != null && details.length() > 0) {
			Logger2.log(30000, this, StringDecoder.decode("") + user + StringDecoder.decode("") + target
					+ StringDecoder.decode("") + detail + StringDecoder.decode("") + details);
		}
		// With no writer the event is dropped without an exception; openWriter has already logged
		// the cause.
		Writer out = openWriter();
		if (out == null) {
			return;
		}
    	StringBuffer buffer = new StringBuffer();
		try {
			// Field order: write time, event time, authResult key, action tag, user, source,
			// target, detail, details, each followed by the separator; authResult must not be
			// null.
			buffer.append(System.currentTimeMillis()).append(FIELD_SEPARATOR);
			buffer.append(eventTime).append(FIELD_SEPARATOR);
			buffer.append(authResult.getKey()).append(FIELD_SEPARATOR);
			if (action == AuditAction.LOGIN) {
				buffer.append(StringDecoder.decode("")).append(FIELD_SEPARATOR);
			} else if (action == AuditAction.LOGOUT) {
				buffer.append(StringDecoder.decode("")).append(FIELD_SEPARATOR);
			} else if (action == AuditAction.CHANGE) {
				buffer.append(EMPTY_TEXT).append(FIELD_SEPARATOR);
			} else if (action == AuditAction.READ) {
				buffer.append(EMPTY_TEXT).append(FIELD_SEPARATOR);
			} else {
				buffer.append(EMPTY_TEXT).append(FIELD_SEPARATOR);
			}
			buffer.append(user).append(FIELD_SEPARATOR);
			buffer.append(escape(source)).append(FIELD_SEPARATOR);
			buffer.append(target).append(FIELD_SEPARATOR);
			buffer.append(escape(detail)).append(FIELD_SEPARATOR);
			buffer.append(escape(details)).append(FIELD_SEPARATOR);
			buffer.append(FileUtils2.LINE_SEPARATOR);
			// Only the write runs under the shared lock; flush runs outside it.
			synchronized (lock) {
				out.write(buffer.toString());
			}
			out.flush();
		} catch (IOException ex) {
			// Write failures are logged and not rethrown, so callers never see them.
			Logger2.log(30000, this, StringDecoder.decode("") + ex.getMessage());
		}
	}

	protected synchronized Writer openWriter() {
		File file = getLogFile();
		try {
			// Only file names are compared, so a same-named file in another directory keeps the
			// cached writer; a differing name or no recorded file closes and discards it.
			if (this.writer != null && (this.logFile == null || !this.logFile.getName().equals(file.getName()))) {
				this.writer.close();
				this.writer = null;
			} else if (this.writer != null) {
				return this.writer;
			}
			this.logFile = file;
			// open in append mode
			this.writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
				this.logFile, true), EMPTY_TEXT));
		} catch (UnsupportedEncodingException e) {
			// After a failed open the writer field is null, so logEvent skips the event and the
			// next call tries to open again.
			Logger2.log(40000, this, e.getMessage(), e);
		} catch (FileNotFoundException e) {
			Logger2.log(40000, this, StringDecoder.decode("") + logFile + StringDecoder.decode("") + e.getMessage());
		} catch (IOException e) {
			Logger2.log(40000, this, StringDecoder.decode("") + logFile + StringDecoder.decode("") + e.getMessage());
		}
		return this.writer;
	}

	public static String normalize(String value) {
		
		// Comparisons ignore case; null and empty input take this first branch.
		if (value == null || value.isEmpty() || value.equalsIgnoreCase(StringDecoder.decode(""))) {
			return StringDecoder.decode("");
		}
		if (value.equalsIgnoreCase(StringDecoder.decode(""))) {
			return StringDecoder.decode("");
		}
		if (value.equalsIgnoreCase(EMPTY_TEXT)) {
			return StringDecoder.decode("");
		}
		if (value.equalsIgnoreCase(StringDecoder.decode(""))) {
			return StringDecoder.decode("");
		}
		if (value.equalsIgnoreCase(EMPTY_TEXT)) {
			return StringDecoder.decode("");
		}
		return StringDecoder.decode("");
	}
}
