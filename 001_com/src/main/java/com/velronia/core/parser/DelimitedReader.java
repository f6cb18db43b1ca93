package com.velronia.core.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads lines of fields split by one separator character, as the audit log writes them
 * (a separator inside a field is replaced before writing, so fields are not quoted).
 */
public class DelimitedReader {

	private final BufferedReader reader;
	private final char separator;

	public DelimitedReader(Reader reader, char separator) {
		this.reader = new BufferedReader(reader);
		this.separator = separator;
	}

	/** @return the fields of the next line, or null at the end of the input */
	public String[] readFields() throws IOException {
		String line = reader.readLine();
		if (line == null) {
			return null;
		}
		List<String> fields = new ArrayList<String>();
		int start = 0;
		int next;
		while ((next = line.indexOf(separator, start)) >= 0) {
			fields.add(line.substring(start, next));
			start = next + 1;
		}
		fields.add(line.substring(start));
		return fields.toArray(new String[fields.size()]);
	}

	public void close() throws IOException {
		reader.close();
	}
}
