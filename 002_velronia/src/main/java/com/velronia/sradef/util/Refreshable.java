/*
 * Contract for objects that can be refreshed and name themselves.
 */
package com.velronia.sradef.util;

public interface Refreshable {

	public void refresh();
	
	public String getIdentifier();
	
}
