package com.velronia.util;

import java.io.PrintStream;
import java.util.Hashtable;

import unnamed.StringDecoder;

/**
 * 
 * Utility class for breaking the string into multiple tokens and then return each token on successive calls, repeating tokens as needed.
 * 
 * 
 */
public class RotatingTokenPicker {

	private static RotatingTokenPicker instance = null;

	private Hashtable<String, Integer> lastIndexes = new Hashtable<String, Integer>(11);

	private RotatingTokenPicker() {
	}

	/**
	 * 
	 * This method picks successive values from a string of tokens split by the default delimiter. It keeps a cache of the last index called so that successive calls
	 * for the same value of "key" will return the successive tokens
	 * 
	 */
	public String next(String key, String tokens) {
		return nextToken(key, tokens, StringDecoder.decode(""));
	}

	public static RotatingTokenPicker getInstance() {

		if (instance == null) {
			instance = new RotatingTokenPicker();
		}
		return instance;

	}

	/**
	 * Gets next token. If it reaches the end, it starts from top.
	 */
	public String nextToken(String key, String tokens, String delimiter) {

		if (tokens == null || delimiter == null) {
			return "";
		}

		String[] arr = tokens.split(delimiter);
		if (arr == null || arr.length == 0) {
			return "";
		}
		if (arr.length == 1) {
			return arr[0];
		}

		Integer _lastIndex = lastIndexes.get(key);
		int lastIndex = 0;
		if (_lastIndex != null) {
			lastIndex = _lastIndex.intValue() + 1;
		}
		if (lastIndex >= arr.length) {
			lastIndex = 0;
		}

		String picked = arr[lastIndex];
		lastIndexes.put(key, new Integer(lastIndex));
		return picked;

	}

	public static void main(String args[]) {

		String input = StringDecoder.decode("");

		for (int i = 0; i < 6;) {
			PrintStream out = System.out;
			out.println(StringDecoder.decode("") + i++ + StringDecoder.decode("") + RotatingTokenPicker.getInstance().next(StringDecoder.decode(""), input).trim());
		}

		input = StringDecoder.decode("");

		for (int i = 0; i < 20;) {
			PrintStream out = System.out;
			out.println(StringDecoder.decode("") + i++ + StringDecoder.decode("") + RotatingTokenPicker.getInstance().next(StringDecoder.decode(""), input).trim());
		}

		input = StringDecoder.decode("");

		for (int i = 0; i < 5;) {
			PrintStream out = System.out;
			out.println(StringDecoder.decode("") + i++ + StringDecoder.decode("") + RotatingTokenPicker.getInstance().next(StringDecoder.decode(""), input).trim());
		}

	}

}
