/*
 * Decides whether a string identifier paired with a long value is valid.
 */
package com.velronia.callbacks;

public interface ValidityCheck {

	public boolean isValid(String identifier, long value);
}
