/*
 * Holds a fixed set of words and answers membership and longest-length queries. The static
 * initializer first fills the shared static set and then scans it to record the longest length, so
 * both are ready before any static method runs. Lookups are exact and case sensitive, and nothing
 * shown changes the set after loading.
 */
package com.velronia.util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import unnamed.StringDecoder;

/**
 * A fixed set of reserved words. 
 */

public class ReservedWords {

	/**
	 * The reserved words.
	 */
	private static Set<String> words = new HashSet<String>(101);
	
	/*
	 * The length of the longest word.
	 */
	private static int maxLength = 0;

	static {
		// Holds each word's length during the scan below, so each length is computed only once.
		int len;
		// The set keeps one copy of each distinct word, so a repeated value would leave fewer
		// entries than the 101 add calls; the initial capacity of 101 matches that call count.
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		words.add(StringDecoder.decode(""));
		
		// The scan must come after every add, or later words would be missed. Only a strictly
		// greater length replaces maxLength, so for lengths 3, 7 and 5 it moves from 0 to 3 to 7
		// and stays at 7; ties change nothing.
		for (Iterator<String> i = words.iterator(); i.hasNext();){
			if ((len = (i.next()).length()) > maxLength)
				maxLength = len;
		}
	}

	/**
	 * Return the length of the longest word in this array.
	 */
	public static int getMaxLength(){
		// Computed once while the class loads. Any string longer than this value cannot be a
		// reserved word, so callers can use it as an upper bound.
		return maxLength;
	}
	
	/**
	 * Tests whether the passed string is one of the reserved words. The comparison 
	 * is case sensitive.
	 */
	public static boolean isReservedWord(String test){
		// Uses the set's equals-based lookup, so only an exact match counts. HashSet accepts null,
		// so a null argument yields false unless a null entry is present.
		return words.contains(test);
	}

	/**
	 * Get an iterator to walk through the list of reserved words.
	 */
	public Iterator<String> wordIterator(){
		// Although this is an instance method, it walks the shared static set in hash order, not
		// insertion order. Removing through this iterator changes the set for every caller and
		// leaves maxLength unchanged.
		return words.iterator();
	}

}
