/*
 * Holds one started Lifecycle handler with the name, priority and lowercased folder name that
 * PluginLoader.loadPlugin assigns from the plugin's XML element and directory.
 */
package com.velronia.sradef.plugins;

/**
 * HandlerEntry wraps a handler loaded from a plugin directory.
 *
 */
public class HandlerEntry {

	public HandlerEntry(){	
	}

	private int priority;

	private String name;

	/**
	 * Already started by the loader when it is set.
	 */
	private Lifecycle handler;

	private String directory;

	public void setDirectory(String s) {
		directory = s;
	}

	public int getPriority() {
		return priority;
	}

	public String getName() {
		return name;
	}

	public void setHandler(Lifecycle p) { 
		handler = p; 
	}

	public void setPriority(int i) {
		priority = i;
	}

	public Lifecycle getHandler() {
		return handler;
	}

	public void setName(String s) {
		name = s;
	}
	public String getDirectory() {
		return directory;
	}
	
	
}
