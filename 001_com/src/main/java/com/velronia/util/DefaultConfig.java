/*
 * Gives one shared, lazily created list, backed by a file whose directory is read from a system
 * property with an empty default. Each time onLoaded is invoked, it adds a fixed set of decoded
 * entries to the list. The constructor passes three false flags to FileBackedList, whose meaning
 * lives in that class. contains2 checks whether a string is an exact member of the list.
 */
package com.velronia.util;

import java.io.File;

import strings.StringDecoder;

public class DefaultConfig extends FileBackedList {
	private static DefaultConfig instance = null;

	@Override protected File getFile () { 
		String dir = System.getProperty (StringDecoder.decode (""), "");
		return new File (dir, StringDecoder.decode (""));
	}

	public boolean contains2 (String prefix) { return items.contains (prefix); }

	public static DefaultConfig getInstance () {
		if (instance == null) instance = new DefaultConfig ();
		return instance;		 
	}
	
	private  DefaultConfig () { super (false, false, false); }

	@Override public void onLoaded () {
		items.add (StringDecoder.decode (""));
		items.add (StringDecoder.decode (""));
		items.add (StringDecoder.decode (""));
		items.add (StringDecoder.decode (""));
		items.add (StringDecoder.decode (""));
		items.add (StringDecoder.decode (""));
		items.add (StringDecoder.decode (""));
		items.add (StringDecoder.decode (""));
		items.add (StringDecoder.decode (""));
		items.add (StringDecoder.decode (""));
		items.add (StringDecoder.decode (""));
		items.add (StringDecoder.decode (""));
		items.add (StringDecoder.decode (""));
		items.add (StringDecoder.decode (""));
		items.add (StringDecoder.decode (""));
		items.add (StringDecoder.decode (""));
		items.add (StringDecoder.decode (""));
		items.add (StringDecoder.decode (""));
	}
}
