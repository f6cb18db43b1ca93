/*
 * Maps a code string to a pair of related codes held in a two-element array. A static initializer
 * fills one shared HashMap once, when the class is first initialized, and nothing shown writes to
 * it afterwards. Both public lookups take the same path. They reject null, pass the argument
 * through normalizeKey (which upper-cases it and trims or rewrites a leading prefix), then fetch
 * the array stored under that exact key. getPrimaryCode returns element 0 and getSecondaryCode
 * returns element 1, and either returns null when the input is null or the normalized key has no
 * row.
 */
package com.velronia.dom;

import java.util.HashMap;
import java.util.Map;

import unnamed.StringDecoder;

/**
 * Declared abstract and holding only static members, so it is never instantiated; callers use the
 * two static getters directly on the class.
 */
public abstract class LocaleCodes {
	
	/**
	 * Each key is a code and each value a String[] of length two: slot 0 feeds getPrimaryCode and
	 * slot 1 feeds getSecondaryCode. The map is raw-typed, so reads must cast each value back to
	 * String[]. Being static, it is one table shared by every caller for the life of the class.
	 */
	private static Map codeTable = new HashMap();
	
	static {
		// The block makes 157 put calls in order and runs once, during class initialization,
		// before any getter can run. HashMap.put replaces the value for a key already present, so
		// where two rows have equal keys only the later row survives, and the table holds at most
		// 157 entries. Rows are stored under their keys exactly as written, while lookups first go
		// through normalizeKey, so a row can be found only if its key equals some string
		// normalizeKey can return. If any StringDecoder.decode call here throws, class
		// initialization fails with ExceptionInInitializerError.
		codeTable.put("", new String[]{"", ""});
		codeTable.put("", new String[]{"", ""});
		codeTable.put(StringDecoder.decode(""), new String[]{"", ""});
		codeTable.put(StringDecoder.decode(""), new String[]{"", ""});
		codeTable.put(StringDecoder.decode(""), new String[]{"", ""});
		codeTable.put(StringDecoder.decode(""), new String[]{"", ""});
		codeTable.put(StringDecoder.decode(""), new String[]{"", ""});
		codeTable.put("", new String[]{"", ""});
		codeTable.put("", new String[]{"", ""});
		codeTable.put(StringDecoder.decode(""), new String[]{"", ""});
		codeTable.put(StringDecoder.decode(""), new String[]{"", ""});
		codeTable.put(StringDecoder.decode(""), new String[]{"", ""});
		codeTable.put(StringDecoder.decode(""), new String[]{"", ""});
		codeTable.put(StringDecoder.decode(""), new String[]{"", ""});
		codeTable.put("", new String[]{"", ""});
		codeTable.put("", new String[]{"", ""});
		codeTable.put("", new String[]{"", ""});
		codeTable.put(StringDecoder.decode(""), new String[]{"", ""});
		codeTable.put(StringDecoder.decode(""), new String[]{"", ""});
		codeTable.put(StringDecoder.decode(""), new String[]{"", ""});
		// From this row on, the second slot comes from StringDecoder.decode rather than a literal;
		// the getters return whichever string was stored, so both forms behave alike for callers.
		codeTable.put("", new String[]{"", StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{"", StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{"", StringDecoder.decode("")});
		codeTable.put("", new String[]{"", StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{"", StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{"", StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{"", StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{"", StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put("", new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
		codeTable.put(StringDecoder.decode(""), new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
	}
	
	/**
	 * Returns slot 0 of the row found for the normalized code. For example, if normalizeKey turns
	 * the input into K and the table holds K -> {P, S}, the call returns P; with no row for K the
	 * result is null, so a caller cannot tell an unknown code from a null input.
	 */
	public static String getPrimaryCode(String code){
		// The null check must come first, because normalizeKey calls toUpperCase on its argument
		// and would throw NullPointerException for null.
		if (code == null) return null;
		
		// Get on a raw Map returns Object, hence the cast; every value put in the static block is
		// a String[], so the cast holds for every stored row.
		String[] codes = (String[])codeTable.get(normalizeKey(code));
		if (codes != null) {
			// Every stored array was built with exactly two elements, so both index 0 here and
			// index 1 in getSecondaryCode are in range for any row found.
			return codes[0];
		}else{
			// A code with no row after normalization ends here, giving the same null as a null
			// input.
			return null;
		}
	}
	
	// Upper-cases the key and strips or replaces a known prefix before the table lookup
	private static String normalizeKey(String key){
		// toUpperCase() without a Locale argument follows the JVM's default locale, so for some
		// letters the upper-case form, and with it which row matches, depends on that setting.
		// From here on the prefix tests and the lookup see only the upper-cased text; the input's
		// original case is lost.
		key = key.toUpperCase();
		// Branches are tested top to bottom and the first matching prefix decides the result, so
		// reordering them changes the outcome for a key that starts with more than one tested
		// prefix. Each branch drops a fixed count of leading characters, not the length of the
		// prefix that matched. For example, a 9-character key caught here keeps its last 4
		// characters (9 - 5). substring throws StringIndexOutOfBoundsException if the key is
		// shorter than the count dropped.
		if (key.startsWith(StringDecoder.decode("")) || key.startsWith(StringDecoder.decode(""))){
			return key.substring(5);
		}else if (key.startsWith(StringDecoder.decode("")) || key.startsWith(StringDecoder.decode("")) || key.startsWith(StringDecoder.decode(""))){
			// Three alternative prefixes share this branch and each loses the same four
			// characters; a 6-character key caught here keeps its last 2.
			return key.substring(4);
		}else if (key.startsWith(StringDecoder.decode("")) || key.startsWith(StringDecoder.decode("")) || key.startsWith(StringDecoder.decode(""))){
			// Again three prefixes share one branch, with three characters dropped: a 5-character
			// key caught here keeps its last 2.
			return key.substring(3);
		}else if (key.startsWith(StringDecoder.decode(""))){
			// A single prefix with two characters dropped; a 6-character key caught here keeps its
			// last 4.
			return key.substring(2);
		}else if (key.startsWith(StringDecoder.decode(""))){
			// This eight-character drop is tested only after every shorter branch above has
			// failed, so an input that also starts with any earlier prefix never reaches it. A
			// 12-character key caught here keeps its last 4.
			return key.substring(8);
		}else if (key.startsWith(StringDecoder.decode(""))){
			// Unlike the other branches, this one rewrites instead of trimming: the first four
			// characters are replaced by a decoded string and the rest of the key is appended
			// unchanged. The upper-casing has already happened, so the replacement text enters the
			// lookup key exactly as decode returns it.
			return new StringBuilder(StringDecoder.decode("")).append(key.substring(4)).toString();
		}
		
		// A key with none of the tested prefixes is looked up in its upper-cased form and is
		// otherwise unchanged.
		return key;
	}
	
	/**
	 * Same lookup as getPrimaryCode but returns slot 1, so for a row K -> {P, S} it yields S. Both
	 * getters call normalizeKey on their own, so any change to normalization affects them alike.
	 */
	public static String getSecondaryCode(String code){
		// Guarded for the same reason as getPrimaryCode, because normalizeKey would dereference a
		// null argument.
		if (code == null) return null;
		
		// Each call repeats the whole normalization and hash lookup; nothing is cached between
		// this getter and getPrimaryCode, even for the same input.
		String[] codes = (String[])codeTable.get(normalizeKey(code));
		if (codes != null) {
			// Slot 1 of the two-element row, which the static block filled alongside slot 0 in the
			// same put call.
			return codes[1];
		}else{
			// With no row for the normalized key the result is null, indistinguishable from the
			// null-input result.
			return null;
		}
	}
	

}
