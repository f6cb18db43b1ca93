/*
 * Lifecycle contract for plugin classes: set up once, release when disposed.
 */
package com.velronia.sradef.mapping;

public interface Plugin {

	public void initialize();
	public void dispose();
}
