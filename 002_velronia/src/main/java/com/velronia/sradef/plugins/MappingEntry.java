/*
 * Pairs a MappingPlugin with the label and rank that CustomMappingManager.loadMappings reads from
 * the mapping config.
 */
package com.velronia.sradef.plugins;

import com.velronia.sradef.config.ServerConfig;

import unnamed.StringDecoder;

/**
 * MappingEntry wraps a mapping plugin.
 * 
 * 
 */
public class MappingEntry {

	public MappingEntry(){	
	}

	private int priority;

	private String name;

	private MappingPlugin mapping;

	public String getName() {
		return name;
	}

	public void setMapping(MappingPlugin p) {
		mapping = p;
	}

	public void setName(String s) {
		name = s;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int i) {
		priority = i;
	}

	public MappingPlugin getMapping() {
		return mapping;
	}

	public String describe() {
		// Joins the config directory, entry name, plugin source table and plugin version with
		// fixed decoded text; setMapping must have been called first, because the plugin is read
		// here.
		return StringDecoder.decode("") + ServerConfig.getInstance().getConfigDir() + StringDecoder.decode("") + name + StringDecoder.decode("") + mapping.getSourceTable() + StringDecoder.decode("") + mapping.getVersion() + StringDecoder.decode("");
	}
}
