/*
 * Holds the configuration File in a single lazily created instance. The file starts as a fixed
 * name inside a config directory relative to the working directory, and callers may replace it or
 * test whether it exists.
 */
package com.velronia.sradef.resource;

import java.io.File;

import unnamed.StringDecoder;

public class AppConfig {
	/** The config file */
	private File configFile = new File("config", StringDecoder.decode(""));
	
	private static AppConfig instance = null;
	
	public static AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}
	
	public File getConfigFile() {
		return this.configFile;
	}
	
	public boolean configExists() {
		return this.configFile.exists();
	}
	
	public void setConfigFile(final File f) {
		this.configFile = f;
	}

	private AppConfig() {
		
	}
}
