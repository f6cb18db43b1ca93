/*
 * Holds one parsed log line with its name, timestamp, pid, key and thread id. Equality compares
 * names while hashCode uses key, and splitFields cuts the raw line with FileUtils2.split.
 */
package com.velronia.audit;

import com.velronia.util.FileUtils2;

import java.util.List;

import unnamed.StringDecoder;

public class LogEntry {

	String name;
	long timestamp;
	int pid;
	String key;
	int threadId;
	String line;

	/*
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof LogEntry) {
			// Calls equals on the other entry's name, so a null name there throws
			// NullPointerException.
			return ((LogEntry) obj).name.equals(name);
		} else {
			return false;
		}
	}

	/*
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return name.toString();
	}

	List<String> splitFields() {
		return FileUtils2.split(line, StringDecoder.decode(""));
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	LogEntry() {
	}

}
