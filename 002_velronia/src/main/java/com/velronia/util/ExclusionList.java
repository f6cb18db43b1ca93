/*
 * Keeps one shared, file-backed set of string entries and answers membership checks against it.
 * Each time loading finishes, a fixed group of decoded entries is added. The single instance is
 * created on the first call to getInstance. The backing file sits in a directory named by a system
 * property.
 */
package com.velronia.util;

import java.io.File;

import unnamed.StringDecoder;

public class ExclusionList extends FileBackedSet {

	
	private static ExclusionList instance = null;
	
	public static ExclusionList getInstance () {
		
		if (instance == null) {
			instance = new ExclusionList();
		}
		
		return instance;
	}
	
	@Override
	public void onLoaded() {
		entries.add(StringDecoder.decode(""));
		entries.add(StringDecoder.decode(""));
		entries.add(StringDecoder.decode(""));
		entries.add(StringDecoder.decode(""));
		entries.add(StringDecoder.decode(""));
		entries.add(StringDecoder.decode(""));
		entries.add(StringDecoder.decode(""));
		entries.add(StringDecoder.decode(""));
		entries.add(StringDecoder.decode(""));
		entries.add(StringDecoder.decode(""));
		entries.add(StringDecoder.decode(""));
		entries.add(StringDecoder.decode(""));
		entries.add(StringDecoder.decode(""));
		entries.add(StringDecoder.decode(""));
		entries.add(StringDecoder.decode(""));
		entries.add(StringDecoder.decode(""));
		entries.add(StringDecoder.decode(""));
		entries.add(StringDecoder.decode(""));
	}

	@Override
	protected File getBackingFile() {
		
		// When the property is unset the parent is an empty string, which java.io.File resolves
		// against a system-dependent default directory.
		String value = System.getProperty(StringDecoder.decode(""), "");
		
		return new File(value, StringDecoder.decode(""));
	}
	
	public boolean contains2 (String value) {
		
		return entries.contains (value);
	}
	
	private ExclusionList () {
		super (false, false, false);
	}
}
