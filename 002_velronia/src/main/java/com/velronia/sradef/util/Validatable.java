/*
 * Contract for objects that report whether they are currently valid.
 */
package com.velronia.sradef.util;

public interface Validatable {
	
	public boolean isValid();
	
}
