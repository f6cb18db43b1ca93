/*
 * Single-method callback that applies an operation to one TokenConfig and returns an int result.
 */
package com.velronia.wefmanager.client;

public interface ItemCallback {

	public int apply (TokenConfig tk);
	
}
