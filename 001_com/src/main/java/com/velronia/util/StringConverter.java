/*
 * Single-method contract that turns one string into another string.
 */
package com.velronia.util;

public interface StringConverter {
	public String convert( String string );
}
