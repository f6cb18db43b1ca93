package com.velronia.util;

/** Defines an interface for objects which can be validated
 *
 */
public interface Checkable {
	public boolean isValid();
}
