/*
 * Single-method callback that receives status messages as plain strings.
 */
package com.velronia.transfer;

public interface StatusListener {
	public void reportStatus( String message );
}
