/*
 * Holds a fixed set of file extension strings, filled once in a static initializer, together with
 * the length of the longest one. The set is filled completely before maxLength is computed, so the
 * scan at the end of the initializer counts every entry. Both fields are static, so every caller
 * and every instance sees the same data. isKnownExtension does an exact lookup, getMaxLength
 * returns the length worked out at class load, and getExtensionIterator walks the shared set.
 */
package com.velronia.util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import unnamed.StringDecoder;

/**
 * Keep track of the file extensions that we know without mentioning their description
 */
public class KnownExtensions {
	
	/**
	 * HashSet with an initial capacity of 101. Adding a string that is already present leaves a
	 * single entry, so the set can end up smaller than the number of add calls.
	 */
	private static Set<String> extensions = new HashSet<String>(101);
	/**
	 * Holds 0 until the loop at the end of the static block runs. After class initialization it is
	 * not changed again by this class.
	 */
	private static int maxLength = 0;
	
	static {
		// Each entry is decoded once, at class load. Because the target is a HashSet, the order of
		// these adds has no effect on lookups or on iteration order.
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		extensions.add(StringDecoder.decode(""));
		
		// A single pass over the finished set keeps the largest String length. For example,
		// entries of lengths 3, 4 and 2 leave maxLength at 4. This pass has to come after the last
		// add; any entry added later would not be counted.
		Object obj = null;
		int currLength = 0;
		for ( Iterator iterator = extensions.iterator(); iterator.hasNext(); ){
			obj = iterator.next();
			currLength = ((String) obj).length();
			if ( currLength > maxLength ) maxLength = currLength;
		}
	}
	
	/**
	 * @return an iterator over all known extensions
	 */
	public Iterator<String> getExtensionIterator() {
		// Returns an iterator over the shared static set itself, not a copy, even though this is
		// an instance method. Iteration order is whatever HashSet order happens to be.
		return extensions.iterator();
	}
	
	/**
	 * @return the length of the longest extension that this class knows about
	 */
	public static int getMaxLength(){
		// Returns the value computed in the static block. It reflects only the entries added
		// there.
		return maxLength;
	}
	
	/**
	 * @return true if this class recognizes the given extension
	 */
	public static boolean isKnownExtension(String key){
		// HashSet.contains compares with String.equals, so the key must match a stored entry
		// exactly, including case. A null key returns false, because the set holds no null
		// element.
		return extensions.contains(key);
	}

}
