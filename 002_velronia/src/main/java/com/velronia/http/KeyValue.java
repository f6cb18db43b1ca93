package com.velronia.http;

/**
 * A named value, such as an HTTP or mail header read from a "name: value" line.
 */
public class KeyValue {

	private String key;
	private String value;

	public KeyValue() {
	}

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * Reads the key and value from a line, split at the first separator; both are trimmed.
	 * @return false when the line has no separator or no key
	 */
	public boolean parse(String line, String separator) {
		if (line == null || separator == null || separator.length() == 0) return false;
		int i = line.indexOf(separator);
		if (i <= 0) return false;
		key = line.substring(0, i).trim();
		value = line.substring(i + separator.length()).trim();
		return key.length() > 0;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String toString() {
		return key + ": " + value;
	}
}
