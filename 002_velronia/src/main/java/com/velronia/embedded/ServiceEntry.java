/*
 * Describes one service entry as five read-only string properties.
 */
package com.velronia.embedded;

public interface ServiceEntry {

		String getLabel();
		String getVersion();
		String getPath();
		String getHost();
		String getDescription();

} // interface ServiceEntry
