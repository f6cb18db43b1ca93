package com.velronia.sradef.mapping;

import com.velronia.sradef.model.ServerSettings;

import unnamed.StringDecoder;

public class PluginInfo {

	private String pluginName;
	private int position;
	private MappingHandler version;
	
	public String getPluginName() {
		return this.pluginName;
	}
	
	public int getPosition() {
		return this.position;
	}

	public void setVersion(MappingHandler version) {
		this.version = version;
	}

	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public MappingHandler getVersion() {
		return version;
	}
	
	public String describe() {
		StringBuilder sb = new StringBuilder();
		sb.append(StringDecoder.decode("")).append(ServerSettings.getInstance().getBaseUrl()).append(StringDecoder.decode("")).append(pluginName).append(StringDecoder.decode("")).append(version.getKey()).append(StringDecoder.decode("")).append(version.getType()).append(StringDecoder.decode(""));
		return sb.toString();
	}

}
