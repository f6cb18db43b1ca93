package com.velronia.config;

import com.velronia.perflog.PerfLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads the server information (product, version and edition) out of a line such as
 * "Product/1.2.3 (Edition)": the edition is the text in parentheses, the product the text up to
 * the first '/' or blank, the version the next word when it starts with a digit.
 */
public class ConfigLoader {

	private final String source;

	/**
	 * @param source the line for load(), the name of the file holding it for parse()
	 */
	public ConfigLoader(String source) {
		this.source = source;
	}

	/**
	 * True if there is a line (or file name) to read.
	 */
	public boolean isValid() {
		return source != null;
	}

	/**
	 * The server information in the line given.
	 */
	public ServerInfo2 load() {
		return parseLine(source);
	}

	/**
	 * The server information in the first line of the file given; empty if it can't be read.
	 */
	public ServerInfo2 parse() {
		try {
			String text = new String(Files.readAllBytes(Paths.get(source)), StandardCharsets.UTF_8);
			int end = text.indexOf('\n');
			return parseLine(end < 0 ? text : text.substring(0, end));
		} catch (IOException e) {
			PerfLog.logAt(30000, this, source + " " + e.getMessage());
			return new ServerInfo2(source);
		}
	}

	private static ServerInfo2 parseLine(String raw) {
		if (raw == null || raw.trim().isEmpty()) {
			return new ServerInfo2(raw == null ? "" : raw);
		}
		String rest = raw.trim();
		String edition = "";
		int open = rest.indexOf('(');
		int close = rest.indexOf(')', open + 1);
		if (open >= 0 && close > open) {
			edition = rest.substring(open + 1, close).trim();
			rest = (rest.substring(0, open) + " " + rest.substring(close + 1)).trim();
		}
		String[] words = rest.split("[/\\s]+");
		String product = words.length > 0 ? words[0] : "";
		String version = "";
		if (words.length > 1 && Character.isDigit(words[1].charAt(0))) {
			version = words[1];
		}
		return new ServerInfo2(raw, product, version, edition);
	}
}
