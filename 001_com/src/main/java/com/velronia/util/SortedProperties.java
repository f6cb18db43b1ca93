/*
 * Properties subclass whose keys() lists the keys in ascending String order, by copying them into
 * a Vector and sorting it.
 */
package com.velronia.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Modified properties class to keep keys sorted.
 *
 */
public class SortedProperties extends Properties {

	@Override
	public Enumeration keys() {
		Enumeration<Object> e = super.keys();
		Vector<String> v = new Vector<String>();
		while ( e.hasMoreElements() ) {
			// The cast requires every key to be a String; any other key type throws
			// ClassCastException.
			String key = (String) e.nextElement();
			v.add( key );
		}
		Collections.sort( v );
		return v.elements();
	}
}
