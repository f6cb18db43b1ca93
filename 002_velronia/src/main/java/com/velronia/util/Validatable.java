/*
 * Lets an object report through one method whether it is valid.
 */
package com.velronia.util;

public interface Validatable {

	public boolean isValid();
}
