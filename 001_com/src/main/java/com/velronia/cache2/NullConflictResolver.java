/*
 * Returns null for every pair, so parse keeps each line.
 */
package com.velronia.cache2;

public class NullConflictResolver implements ConflictResolver {

	@Override
	public String resolve(String line, String existing) {
		// Do nothing
		return null;
	}

}
