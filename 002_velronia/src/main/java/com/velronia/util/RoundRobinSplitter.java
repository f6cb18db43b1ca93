package com.velronia.util;

import java.util.Hashtable;

import unnamed.StringDecoder;

/**
 * Returns the elements of a delimited string in round robin order,
 * keeping a separate position for each key.
 *
 */
public class RoundRobinSplitter {

	private Hashtable<String, Integer> counters = new Hashtable<String, Integer>(11);
	
	public String nextToken (String key, String text) {
	
		return nextToken(key, text, StringDecoder.decode(""));
	}
	
	/**
	 * Extracts the next element from the string passed in 
	 */
	public String nextToken (String key, String text, String delimitingSymbol) {
		if (text == null || delimitingSymbol == null) {
			return "";
		}
		
		String[] values;
		if ((values = text.split(delimitingSymbol)) == null || values.length == 0) {
			return "";
		}
		
		if (values.length == 1) {
			return values[0];
		}
		
		Integer counter = counters.get(key);
		
		int cnt = 0;
		if (counter != null) {
			cnt = counter.intValue();
			
			// Increment the counter
			cnt++;
		}
		
		// Check to see if we have reached the end of the array
		if (cnt >= values.length) {
			// Reset
			cnt = 0;
		}

		String val = values[cnt];
		
		// Store the counter for next time
		counters.put(key, new Integer(cnt));
		return val;
	}

	public static void main(String[] args) {
		String family = StringDecoder.decode("");
		
		for (int i = 0; i < 6; i++) {
			System.out.println(new StringBuilder(StringDecoder.decode("")).append(i).append(StringDecoder.decode("")).append(RoundRobinSplitter.getInstance().nextToken(StringDecoder.decode(""), family).trim()).toString());
		}

		family = StringDecoder.decode("");
		for (int i = 0; i < 20; i++) {
			System.out.println(new StringBuilder(StringDecoder.decode("")).append(i).append(StringDecoder.decode("")).append(RoundRobinSplitter.getInstance().nextToken(StringDecoder.decode(""), family).trim()).toString());
		}

		family = StringDecoder.decode("");
		for (int i = 0; i < 5; i++) {
			System.out.println(new StringBuilder(StringDecoder.decode("")).append(i).append(StringDecoder.decode("")).append(RoundRobinSplitter.getInstance().nextToken(StringDecoder.decode(""), family).trim()).toString());
		}

	}
	
	
	private  RoundRobinSplitter() {
		
	}
	
	private static RoundRobinSplitter instance = null;
	public static RoundRobinSplitter getInstance() {
		
		if (instance == null) {
			instance = new RoundRobinSplitter();
		}
		return instance;
	}
}
