/*
 * Holds the values of a ServiceEntry, set through the package-private constructors or directly by
 * code in the same package. Neither constructor sets version, so it stays null unless assigned
 * within the package.
 */
package com.velronia.sradef.util;

import com.velronia.embedded.ServiceEntry;

public class StampedValue implements ServiceEntry {
	
	 StampedValue() {}
	
	 StampedValue(String description, String host, String label, String path, long timestamp) {
		this.description = description;
		this.host = host;
		this.label = label;
		this.path = path;
		this.timestamp = timestamp;
	}
	
	 @Override
	public String getDescription() {
		return description;
	}
	
	@Override
	public String getHost() {
		return host;
	}
	@Override
	public String getLabel() {
		return label;
	}
	@Override
	public String getPath() {
		return path;
	}
	public long getTimestamp() {
		return timestamp;
	}	
	@Override
	public String getVersion() {
		return version;
	}
	String version;
	String description;
	String host;
	String label;
	String path;
	long timestamp;
}
