/*
 * Builds two fixed string-to-string tables once, when the class is initialized, and answers
 * lookups against them. Two static initializers run in textual order: the first fills the code
 * table, then the second fills the name table, with most keys and values produced by
 * StringDecoder.decode. One code-table entry is chosen at load time by testing a system property.
 * After initialization the tables are only read: lookupCode and lookupName upper-case the caller's
 * key and return the stored value or null. Only the query is upper-cased, never the stored key, so
 * a stored key containing lower-case letters can never be matched.
 */
package com.velronia.codes;

import java.util.Hashtable;

import unnamed.StringDecoder;

/**
* Case-insensitive lookup tables of codes and names.
*/
public class TranslationTable {

	/**
	 * Code table read by lookupCode. It is filled once by the static block below and never changed
	 * afterwards. Hashtable.put throws NullPointerException on a null key or value, so any entry
	 * that came out null would abort class initialization with ExceptionInInitializerError, and
	 * later uses of the class would then fail with NoClassDefFoundError.
	 */
	private static Hashtable<String, String> codeMap = new Hashtable<String, String>();
	static {
		// Entries are put strictly in source order. Hashtable.put replaces the value already held
		// for an equal key, so when two lines produce the same key, the later line decides the
		// stored value. Reordering or inserting lines can therefore change what a lookup returns,
		// even when no line's own text changes.
		codeMap.put("", "");
		codeMap.put("", "");

		// Some keys from here on pass through StringDecoder.decode while some values stay literal.
		// A lookup compares the upper-cased query against the stored key exactly as it was put, so
		// switching a key between literal and decoded form changes which query reaches it.
		codeMap.put(StringDecoder.decode(""), "");
		codeMap.put(StringDecoder.decode(""), "");
		codeMap.put(StringDecoder.decode(""), "");
		codeMap.put("", "");
		codeMap.put(StringDecoder.decode(""), "");
		codeMap.put(StringDecoder.decode(""), "");
		codeMap.put(StringDecoder.decode(""), "");
		codeMap.put(StringDecoder.decode(""), "");
		codeMap.put("", "");
		codeMap.put(StringDecoder.decode(""), "");
		codeMap.put(StringDecoder.decode(""), "");
		codeMap.put(StringDecoder.decode(""), "");
		codeMap.put(StringDecoder.decode(""), "");
		codeMap.put(StringDecoder.decode(""), "");
		codeMap.put("", "");

		// From this group on, both key and value are decoded, so the visible text gives no clue
		// which entries collide. Check the decoded results before relying on an entry surviving
		// later puts.
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));

		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));

		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));

		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));

		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));

		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));

		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));

		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));

		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));

		// One entry depends on a system property
		String sysLangCode = System.getProperty(StringDecoder
				.decode(""));
		// The first branch is taken only when the property value both differs from one decoded
		// string and does not start with another. equals is case-sensitive and startsWith is a
		// plain prefix test, so a value that merely begins with the prefix string takes the else
		// branch, just as an exact match does.
		if (!sysLangCode.equals(StringDecoder.decode(""))
				&& !sysLangCode.startsWith(StringDecoder
						.decode(""))) {
			// The property is read only once, during class initialization. Setting or changing the
			// property afterwards does not alter the entry chosen here for the life of the loaded
			// class.
			codeMap.put(StringDecoder.decode(""),
					StringDecoder.decode(""));
		} else {
			// Fallback entry, used whenever the property matches the tested string exactly or
			// carries the tested prefix. Either way, exactly one of the two branch entries is put.
			codeMap.put(StringDecoder.decode(""),
					StringDecoder.decode(""));
		}
		// These puts run after the property-dependent entry. If any of them yields the same key,
		// it overwrites whatever the branch above chose, whichever way the condition went.
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		codeMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
	}

	/**
	 * Name table read by lookupName. Its static block runs after the code table's block because
	 * static initializers execute in textual order. No entry is copied between the two tables, so
	 * a key present in one says nothing about the other.
	 */
	private static Hashtable<String, String> nameMap = new Hashtable<String, String>();
	static {
		// Several keys in this block are literal strings paired with decoded values. Where literal
		// keys repeat, put keeps only the last value given for them, so the earlier lines
		// contribute nothing to the final table.
		nameMap.put("", "");
		nameMap.put("", "");

		// Literal key with decoded value: decode runs once per line during class initialization.
		// Any exception it throws would propagate out of the initializer and leave the class
		// unusable.
		nameMap.put("", StringDecoder.decode(""));
		nameMap.put("", StringDecoder.decode(""));
		nameMap.put("", StringDecoder.decode(""));
		nameMap.put("", "");
		nameMap.put("", StringDecoder.decode(""));

		nameMap.put("", StringDecoder.decode(""));
		nameMap.put("", StringDecoder.decode(""));
		nameMap.put("", StringDecoder.decode(""));
		nameMap.put("", "");
		nameMap.put("", StringDecoder
				.decode(""));

		nameMap.put("", StringDecoder.decode(""));
		nameMap.put("", StringDecoder.decode(""));
		nameMap.put("", StringDecoder.decode(""));
		nameMap.put("", StringDecoder.decode(""));
		nameMap.put("", "");

		// From here every key is decoded as well. Name lookups succeed only if each decoded key is
		// already in upper case, because lookupName upper-cases the query but compares it exactly
		// against the stored key.
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
		nameMap.put(StringDecoder.decode(""), StringDecoder.decode(""));

	}

	/**
	 * The only constructor is private and empty, so the class cannot be instantiated from outside.
	 * Its state lives entirely in the two static tables.
	 */
	private TranslationTable() {
		// Nothing to do
	}

	/**
	 * Looks up an entry in the name table; the key is upper-cased first.
	 * 
	 * @return the mapped value, or null if there is none
	 */
	public static String lookupName(String nameWanted) {
		// String.toUpperCase() without an argument uses the JVM default locale, so the key
		// searched for can differ between default locales. A null argument throws
		// NullPointerException at this call, before the table is consulted. A miss returns null
		// rather than throwing, so callers must test the result. Hashtable.get is synchronized and
		// never modifies the table.
		return nameMap.get(nameWanted.toUpperCase());
	}

	/**
	 * Looks up an entry in the code table; the key is upper-cased first.
	 * 
	 * @return the mapped value, or null if there is none
	 */
	public static String lookupCode(String codeWanted) {
		// Works the same way as lookupName but against the code table, so the same locale and null
		// rules apply. One entry in this table was chosen from a system property when the class
		// loaded. The answer for that key therefore depends on the environment at load time, not
		// at the time of the call.
		return codeMap.get(codeWanted.toUpperCase());
	}

}
