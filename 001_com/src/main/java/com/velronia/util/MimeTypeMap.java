/*
 * Maps file names to content type strings by taking the extension and looking it up, first in a
 * per-instance table of added mappings and then in a static table of defaults. The class
 * implements java.net.FileNameMap, and getContentTypeFor is its entry point: getFileExtension
 * takes the text after the last period before the last '#', and findContentType lowercases that
 * text for both lookups. addMapping and removeMapping lowercase their keys so they match that
 * lookup. Custom entries take precedence over defaults without changing the static table, which
 * all instances share.
 */
package com.velronia.util;

import java.net.FileNameMap;
import java.util.Enumeration;
import java.util.Hashtable;

import unnamed.StringDecoder;

public class MimeTypeMap implements FileNameMap {

	/**
	 * Per-instance overrides that are checked before defaultTypes. Hashtable synchronizes each
	 * call and throws NullPointerException on a null key or value.
	 */
	private Hashtable<String, String> customTypes = new Hashtable<String, String>();
	
	/**
	 * Shared by every instance and, being public, reachable directly. findContentType only ever
	 * looks it up with a lowercased key.
	 */
	public static Hashtable<String, String> defaultTypes = new Hashtable<String, String>(101);
	
	static {
		// When the same key is put more than once, Hashtable.put replaces the earlier value, so
		// only the last value put for a key remains.
		defaultTypes.put(StringDecoder.decode(""), "");
		defaultTypes.put(StringDecoder.decode(""), "");
		defaultTypes.put(StringDecoder.decode(""), "");
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), "");
		defaultTypes.put(StringDecoder.decode(""), "");
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put("", StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put("", StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put("", StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), "");
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), "");
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
		defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
	}

	public MimeTypeMap(){}

	/**
	 * Returns null when the name has no period before its anchor. Otherwise the result of
	 * findContentType is returned, which can still be null for an extension with no mapping. For
	 * example, "report.TXT" yields the extension "TXT", which is looked up as "txt". A null
	 * fileName throws NullPointerException inside getFileExtension.
	 */
	@Override
	public String getContentTypeFor(String fileName) {
		String ext = getFileExtension(fileName);
		return (ext != null) ? findContentType(ext) : null;
	}

	/**
	 * Enumerates only the custom keys added through addMapping, never the defaults. The keys come
	 * back in lowercase form.
	 */
	public Enumeration<String> getMappedExtensions() {
		return customTypes.keys();
	}

	/**
	 * Both the key and the value are stored lowercased, and adding the same extension again
	 * replaces the earlier type. A null argument fails with NullPointerException on toLowerCase.
	 */
	public void addMapping(String extension, String mt) {
		customTypes.put(extension.toLowerCase(), mt.toLowerCase());
	}

	/**
	 * Removing an extension that is not mapped does nothing. After a removal, a default mapping
	 * for the same extension, if one exists, becomes visible again through findContentType.
	 */
	public void removeMapping(String extension) {
		customTypes.remove(extension.toLowerCase());
	}

	/**
	 * For "x.html#a.b" the last '#' is at index 6. The backward search from there finds the period
	 * at index 1, so the result is "html". A name ending in a period, such as "file.", gives an
	 * empty string rather than null, and a name with no period gives null.
	 */
	public static String getFileExtension(String name) {
		int len = name.length();
		// ignore anything after a '#' anchor
		int anchor = name.lastIndexOf('#');
		// With no anchor, the end index is the full length, so the substring runs to the end of
		// the name. lastIndexOf with a start index at the length still searches the whole string.
		if (anchor == -1) anchor = len;

		// The search goes backward from the anchor, so periods after the '#' are ignored.
		int period = name.lastIndexOf('.', anchor);
		if (period != -1) return name.substring(period + 1, anchor); 
		return null;
	}

	/**
	 * Takes an extension, not a file name. The key is lowercased for both tables, so a custom
	 * mapping wins over a default for the same extension, and null is returned when neither table
	 * has the key. A null name throws NullPointerException.
	 */
	public String findContentType(String name) {
		String ext = customTypes.get(name.toLowerCase());
		// The defaults are consulted only when there is no custom entry, because Hashtable never
		// stores null values and a null here therefore always means the key is absent.
		if (ext == null) ext = defaultTypes.get(name.toLowerCase());
		return ext;
	}
}
