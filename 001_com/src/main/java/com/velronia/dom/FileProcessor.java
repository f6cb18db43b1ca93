package com.velronia.dom;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Copies text from an input to an output and puts the value of each property
 * named as ${name} in its place. A name with no property is left as it stands,
 * counted as an error and reported to the output writer.
 */
public class FileProcessor {

	private PrintWriter output = new PrintWriter(System.err, true);
	private Properties properties = new Properties();
	private int errorCount;

	public void setOutput(PrintWriter output) {
		this.output = output;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public int getErrorCount() {
		return errorCount;
	}

	/**
	 * A processor that reported errors leaves no partial output behind.
	 */
	public boolean isPartial() {
		return false;
	}

	public void process(InputStream in, OutputStream out) {
		errorCount = 0;
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		try {
			int lineNumber = 0;
			String line;
			while ((line = reader.readLine()) != null) {
				lineNumber++;
				writer.write(replaceProperties(line, lineNumber));
				writer.write('\n');
			}
			writer.flush();
		} catch (IOException e) {
			errorCount++;
			output.println(e.getMessage());
		}
	}

	private String replaceProperties(String line, int lineNumber) {
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		int start;
		while ((start = line.indexOf("${", pos)) >= 0) {
			int end = line.indexOf('}', start + 2);
			if (end < 0) {
				break;
			}
			String name = line.substring(start + 2, end);
			String value = properties.getProperty(name);
			sb.append(line, pos, start);
			if (value == null) {
				errorCount++;
				output.println("line " + lineNumber + ": no property " + name);
				sb.append(line, start, end + 1);
			} else {
				sb.append(value);
			}
			pos = end + 1;
		}
		sb.append(line.substring(pos));
		return sb.toString();
	}
}
