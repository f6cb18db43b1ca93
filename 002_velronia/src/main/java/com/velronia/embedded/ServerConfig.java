package com.velronia.embedded;

import java.util.List;

import javax.servlet.Filter;

/**
 * Provides configuration settings to TomcatLauncher
 */
public interface ServerConfig {

	Filter getFilter ();

	int getPort ();

	String getName ();

	String getBaseUrl ();
	int getThreadCount();

	List<ServiceEntry> getEntries ();

	boolean isEnabled ();

} // interface ServerConfig
