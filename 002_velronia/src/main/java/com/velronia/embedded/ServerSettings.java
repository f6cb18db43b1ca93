package com.velronia.embedded;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the embedded Tomcat server under the names the launcher of the
 * first folder gives them; they are handed to TomcatLauncher as a ServerConfig.
 */
public interface ServerSettings extends ServerConfig {

	boolean isSecure();

	String getContextPath();

	int getTimeout();

	String getHost();

	List<MessageBundle> getLinks();

	default String getName() {
		return getContextPath();
	}

	default String getBaseUrl() {
		return getHost();
	}

	default int getThreadCount() {
		return getTimeout();
	}

	default boolean isEnabled() {
		return isSecure();
	}

	default List<ServiceEntry> getEntries() {
		List<MessageBundle> links = getLinks();
		return links == null ? null : new ArrayList<ServiceEntry>(links);
	}
}
