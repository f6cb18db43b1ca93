/*
 * Describes one plugin by name, position and version, and builds a display string from them.
 */
package com.velronia.sradef.mapping;

import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.plugins.MappingPlugin;

import unnamed.StringDecoder;

public class PluginInfo {

	private String pluginName;
	private int position;
	/**
	 * Holds a MappingPlugin; describe reads its source table and version from it.
	 */
	private MappingPlugin version;
	
	public String getPluginName() {
		return this.pluginName;
	}
	
	public int getPosition() {
		return this.position;
	}

	public void setVersion(MappingPlugin version) {
		this.version = version;
	}

	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public MappingPlugin getVersion() {
		return version;
	}
	
	/**
	 * Joins decoded fixed text with the server base URL, the plugin name, the source table and the
	 * version, in that order. A null version makes this throw NullPointerException, since it is
	 * dereferenced without a check.
	 */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		sb.append(StringDecoder.decode("")).append(ServerSettings.getInstance().getBaseUrl()).append(StringDecoder.decode("")).append(pluginName).append(StringDecoder.decode("")).append(version.getSourceTable()).append(StringDecoder.decode("")).append(version.getVersion()).append(StringDecoder.decode(""));
		return sb.toString();
	}

}
