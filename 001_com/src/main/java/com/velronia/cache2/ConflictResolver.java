/*
 * Vets each key and value that parse reads; a non-null result rejects that line.
 */
package com.velronia.cache2;

public interface ConflictResolver {
	public String resolve(String line, String existing);
}
