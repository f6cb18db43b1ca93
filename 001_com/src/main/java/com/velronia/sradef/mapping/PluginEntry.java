/*
 * Holds one loaded plugin instance together with its lookup key, path and rank.
 */
package com.velronia.sradef.mapping;

public class PluginEntry {

	/**
	 * PluginLoader fills rank from the PluginFile priority, path from the PluginFile key, and key
	 * from the lower-cased plugin directory name.
	 */
	private int rank;
	private Plugin plugin = null;
	private String path;
	private String key;
	
	public PluginEntry() {
		
	}
	
	public String getKey() {
		return key;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public int getRank() {
		return this.rank;
	}
	
	public Plugin getPlugin() {
		return this.plugin;
	}
	
	public String getPath() {
		return this.path;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setPlugin(Plugin plugin) {
		this.plugin = plugin;
	}
}
