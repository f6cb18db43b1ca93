/*
 * Builds two fixed string-to-string tables once, when the class is first initialized, and answers
 * lookups against them through two static methods. The static block fills mainTable first, then
 * creates and fills aliasTable. Many keys and values pass through StringDecoder.decode before
 * being stored, and one mainTable entry is chosen by reading a system property. Both lookup
 * methods upper-case the caller's key and return the matching value or null, and nothing in this
 * class writes to either table after the static block.
 */
package com.velronia.lookup;

import java.util.Hashtable;

import unnamed.StringDecoder;

/**
 * Holds only static state and static methods, so all access goes through lookupMain and
 * lookupAlias.
 */
public class LabelMap 
{
	
	/**
	 * Created in its declaration, which runs before the static block because static initializers
	 * run in textual order, so the block's first put already finds a table. A Hashtable rejects
	 * null keys and values, so each put must receive non-null strings.
	 */
	private static Hashtable<String, String> mainTable = new Hashtable<String, String>();
	
	/**
	 * Assigned only inside the static block, after the mainTable entries are stored. Class
	 * initialization completes before lookupAlias can run from outside, so callers never see it
	 * unassigned.
	 */
	private static Hashtable<String, String> aliasTable;
	
	/**
	 * Runs once per class loader, the first time the class is initialized. If two puts in this
	 * block use equal keys, the later put replaces the earlier value, so reordering lines can
	 * change what a lookup returns.
	 */
	static
	{
		// This first group mixes literal keys with keys produced by StringDecoder.decode, while
		// the values are stored as literals. The stored key is whatever decode returns. Lookups
		// upper-case only the caller's key, not the stored one, so a stored key is reachable only
		// in its upper-cased form.
		mainTable.put("", ""); 
		mainTable.put("", "");
		mainTable.put(StringDecoder.decode(""), ""); 
		mainTable.put(StringDecoder.decode(""), "");
		mainTable.put(StringDecoder.decode(""), ""); 
		mainTable.put("", "");
		mainTable.put(StringDecoder.decode(""), ""); 
		mainTable.put(StringDecoder.decode(""), "");
		mainTable.put(StringDecoder.decode(""), ""); 
		mainTable.put(StringDecoder.decode(""), "");
		mainTable.put("", ""); 
		mainTable.put(StringDecoder.decode(""), "");
		mainTable.put(StringDecoder.decode(""), ""); 
		mainTable.put(StringDecoder.decode(""), "");
		mainTable.put(StringDecoder.decode(""), ""); 
		mainTable.put(StringDecoder.decode(""), "");
		mainTable.put("", ""); 
		// From here both key and value go through StringDecoder.decode, so the decoded value, not
		// the argument text, is what lookupMain later returns for that key.
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		
		// this entry depends on a system property
		String property = System.getProperty(StringDecoder.decode(""));
		// The property is read once, at class load, so later changes to it do not alter the table.
		// Its value is tested first for an exact match, then for a prefix; either test passing
		// selects the first put, and anything else selects the second. System.getProperty returns
		// null when the property is unset, so the property must be set for the equals call, and
		// therefore class initialization, to complete.
		if (property.equals(StringDecoder.decode("")) || property.startsWith(StringDecoder.decode("")))
			mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		else
			mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 

		// Entries after the conditional are stored unconditionally. Because these puts run later,
		// a key here equal to the one chosen above would replace the property-dependent value.
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		mainTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		
		// The alias table is created here rather than at its declaration. Nothing in this class
		// looks up one table from the other, so callers consult the two separately.
		aliasTable = new Hashtable<String, String>();
		// The first alias entries pass their keys directly as literals. Some of their values are
		// literals and others come from decode, mirroring the first group of mainTable.
		aliasTable.put("", ""); 
		aliasTable.put("", "");
		aliasTable.put("", StringDecoder.decode("")); 
		aliasTable.put("", StringDecoder.decode(""));
		aliasTable.put("", StringDecoder.decode("")); 
		aliasTable.put("", "");
		aliasTable.put("", StringDecoder.decode("")); 
		aliasTable.put("", StringDecoder.decode(""));
		aliasTable.put("", StringDecoder.decode("")); 
		aliasTable.put("", StringDecoder.decode(""));
		aliasTable.put("", ""); 
		aliasTable.put("", StringDecoder.decode(""));
		aliasTable.put("", StringDecoder.decode("")); 
		aliasTable.put("", StringDecoder.decode(""));
		aliasTable.put("", StringDecoder.decode("")); 
		aliasTable.put("", StringDecoder.decode(""));
		aliasTable.put("", ""); 
		// From here both keys and values are decoded, as in the later mainTable entries.
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		
		// This second run of alias entries is stored in the same way as the run above. The blank
		// line between them has no effect on lookups; only key equality and put order matter.
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode("")); 
		aliasTable.put(StringDecoder.decode(""), StringDecoder.decode(""));
		
	}
	
	/**
	 * Returns the alias stored for key, or null when none matches. The key is upper-cased before
	 * the search, so a caller may pass any case. A stored key matches only if it equals that
	 * upper-cased form.
	 */
	public static String lookupAlias(String key)
	{
		// toUpperCase() with no argument uses the default locale, so the same key can upper-case
		// differently under another default locale. A null key throws NullPointerException here
		// before the table is consulted.
		return aliasTable.get(key.toUpperCase());
	}
	
	/**
	 * Private and empty, so no instances are created; the tables are static and shared by all
	 * callers.
	 */
	private LabelMap()
	{
		
	}
	/**
	 * Performs the same lookup as lookupAlias, but against mainTable. For example, a caller
	 * passing a key in lower case gets the same result as passing its upper-case form.
	 */
	public static String lookupMain(String key)
	{
		// Hashtable.get returns null when the upper-cased key is absent, so callers must handle a
		// null result rather than an empty string.
		return mainTable.get(key.toUpperCase());
	}
}
