/*
 * Callback that receives Token objects one at a time through handle.
 */
package com.velronia.dom;

public interface TokenHandler {
	void handle( Token token );
}
