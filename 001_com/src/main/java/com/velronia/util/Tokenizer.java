package com.velronia.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a text into tokens at any of the delimiter characters and gives them by index.
 * Optionally keeps the empty tokens between two delimiters, and treats delimiters inside
 * quotes as text. A null text has no tokens and gives null for every index.
 */
public class Tokenizer {

	private final String text;
	private final String delimiters;
	private final List<String> tokens = new ArrayList<String>();
	/** for each token, where it starts in the text */
	private final List<Integer> starts = new ArrayList<Integer>();
	/** for each token, the token as it stands in the text (with its quotes) */
	private final List<String> raw = new ArrayList<String>();

	public Tokenizer(String text, String delimiters) {
		this(text, delimiters, false);
	}

	/** with keepEmpty set, two delimiters in a row give an empty token between them */
	public Tokenizer(String text, String delimiters, boolean keepEmpty) {
		this(text, delimiters, (char) 0, true, keepEmpty);
	}

	public Tokenizer(String text, char delimiter, boolean keepEmpty) {
		this(text, String.valueOf(delimiter), keepEmpty);
	}

	/** delimiters between two quote characters are text; the quotes stay in the tokens when keepQuotes is set */
	public Tokenizer(String text, String delimiters, char quote, boolean keepQuotes) {
		this(text, delimiters, quote, keepQuotes, false);
	}

	private Tokenizer(String text, String delimiters, char quote, boolean keepQuotes, boolean keepEmpty) {
		this.text = text;
		this.delimiters = delimiters == null ? "" : delimiters;
		if (text == null) return;
		StringBuilder token = new StringBuilder();
		boolean quoted = false, any = false;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quote != 0 && c == quote) {
				quoted = !quoted;
				any = true;
				if (keepQuotes) token.append(c);
			} else if (!quoted && this.delimiters.indexOf(c) >= 0) {
				if (any || keepEmpty) add(token.toString(), start, i);
				token.setLength(0);
				any = false;
				start = i + 1;
			} else {
				token.append(c);
				any = true;
			}
		}
		if (any || (keepEmpty && text.length() > 0)) add(token.toString(), start, text.length());
	}

	private void add(String token, int start, int end) {
		tokens.add(token);
		starts.add(start);
		raw.add(text.substring(start, end));
	}

	public int countTokens() {
		return tokens.size();
	}

	public int count() {
		return tokens.size();
	}

	public int getCount() {
		return tokens.size();
	}

	public int getTokenCount() {
		return tokens.size();
	}

	public int tokenCount() {
		return tokens.size();
	}

	public int size() {
		return tokens.size();
	}

	/** the number of parts, which tells the kind of a record made of parts */
	public int getType() {
		return tokens.size();
	}

	/** the token at the index; empty when there is no such token, null when the text was null */
	public String getToken(int index) {
		if (text == null) return null;
		return index >= 0 && index < tokens.size() ? tokens.get(index) : "";
	}

	/** the token at the index, or the default when there is no such token */
	public String getToken(int index, String def) {
		return index >= 0 && index < tokens.size() ? tokens.get(index) : def;
	}

	public String tokenOrDefault(int index, String def) {
		return getToken(index, def);
	}

	public String getTokenOrDefault(int index, String def) {
		return getToken(index, def);
	}

	public String token(int index) {
		return getToken(index);
	}

	public String tokenAt(int index) {
		return getToken(index);
	}

	public String get(int index) {
		return getToken(index);
	}

	public String getField(int index) {
		return getToken(index);
	}

	public String getPart(int index) {
		return getToken(index);
	}

	public String nextToken(int index) {
		return getToken(index);
	}

	/** the token as it stands in the text, quotes included */
	public String rawToken(int index) {
		if (text == null) return null;
		return index >= 0 && index < raw.size() ? raw.get(index) : "";
	}

	/** the token as a number, or the default when it is missing or not a number */
	public int getInt(int index, int def) {
		return FileUtils2.parseInt(getToken(index, ""), def);
	}

	public int intAt(int index, int def) {
		return getInt(index, def);
	}

	public long getLong(int index, long def) {
		return FileUtils2.parseLong(getToken(index, ""), def);
	}

	/** the text from the token at the index to the end, delimiters included; empty when there is no such token */
	public String getRemainder(int index) {
		if (text == null) return null;
		return index >= 0 && index < starts.size() ? text.substring(starts.get(index)) : "";
	}

	/** the text after the token at the index */
	public String remainderAfter(int index) {
		return getRemainder(index + 1);
	}

	public String[] getTokens() {
		return tokens.toArray(new String[0]);
	}

	public String[] toArray() {
		return getTokens();
	}

	public String[] tokens() {
		return getTokens();
	}

	public List<String> toList() {
		return new ArrayList<String>(tokens);
	}
}
