/*
 * Describes one plugin class entry read from a plugin configuration file: its class label, key,
 * priority and the class loader it came from. PluginLoader creates one per configured entry, loads
 * the labelled class through the stored loader and, on success, puts the entry into the caller's
 * map under its key.
 */
package com.velronia.sradef.metadata;

import com.velronia.loader.FileClassLoader;

public class PluginFile extends BaseEntry {

	private String key;
	private boolean required;
	private boolean loaded;
	private int priority;
	private int sortIndex;
	
	/**
	 * The loader for the plugin's own jar, kept so classes of that plugin can be found again
	 * later.
	 */
	private FileClassLoader classLoader = null;

	/**
	 * Example: "7" gives 7; "abc", an empty string or null gives 0, since Integer.parseInt throws
	 * NumberFormatException for each of them.
	 */
	public void setPriorityFromString(String priority) {
		try {
			this.priority = Integer.parseInt(priority);
		} catch (NumberFormatException e) {
			this.priority = 0;
		}
	}
	
	
	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public void setClassLoader(FileClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	/**
	 * Returns the key, which is null until setKey is called.
	 */
	@Override
	public String toString() {
		return this.key;
	}
	
	public PluginFile() {
		
	}

	public int getPriority() {
		return this.priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	
	public String getKey() {
		return key;
	}

	public boolean isRequired() {
		return required;
	}

	public int getSortIndex() {
		return this.sortIndex;
	}
	
	public FileClassLoader getClassLoader() {
		return this.classLoader;
	}

	
	
	public void setKey(String key) {
		this.key = key;
	}

	public void setLoaded(boolean in) {
		this.loaded = in;
	}
	
	public boolean isLoaded() {
		return this.loaded;
	}
	
	public void setRequired(boolean required) {
		this.required = required;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
	}
	
	@Override
	public String getLabel() {
		return this.label;
	}
}
