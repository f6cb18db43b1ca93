package com.velronia.sradef.util;

/**
 * Checks one raw line handed over by the ContentResolver.
 */
public interface ContentLineHandler {

	/**
	 * @return true when the line is accepted
	 */
	boolean handle(String line);
}
