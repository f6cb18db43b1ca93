/*
 * Keeps a single shared File pointing into the config directory. getInstance creates the holder on
 * its first call, and a later setFile changes what every caller of getFile or exists sees.
 */
package com.velronia.sradef.resources;

import java.io.File;

public class ConfigFile {
	private File file;
	private static ConfigFile instance = null;
	
	private ConfigFile() {
		this.file = new File("config",unnamed.A.j(""));
	}

	/**
	 * 
	 * @return ConfigFile An instance of this class.
	 */
	public static ConfigFile getInstance() {
		if (instance == null) {
			instance = new ConfigFile();
		}
		return instance;
	}	
	
	public void setFile(File file) { this.file = file; }
	public File getFile() { return this.file; }
	public boolean exists() {return this.file.exists(); }
}
