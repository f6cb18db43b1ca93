/*
 * Exposes an object as a key and value pair of strings.
 */
package com.velronia.util;

public interface Named {
	public String getKey();
	public String getValue();
}
