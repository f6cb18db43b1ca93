/*
 * A single-method test that decides whether a given string is accepted.
 */
package com.velronia.sradef.util;

public interface StringFilter {
	public boolean accept(String srcString);

}
