/*
 * Maps a type code to a directory path and hands back a File, creating the directory when it is
 * missing.
 */
package com.velronia.wefmanager.support;

import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;

import java.io.File;

import unnamed.StringDecoder;

/**
 * Resolves the data, log and temporary directories from the server settings; each lookup
 * passes a path under the install directory as its default.
 */
public class StorageDirectories {
	public final static int TYPE_DATA = 1;
	public final static int TYPE_LOG = 2;
	public final static int TYPE_TEMP = 3;
	
	private static StorageDirectories instance = null;
	public static StorageDirectories getInstance() {
		if (instance == null) {
			instance = new StorageDirectories();
		}
		return instance;
	}
	/**
	 * An empty path, as for an unknown code such as 4, yields null; otherwise a missing directory
	 * is created with mkdirs before the File is returned.
	 */
	public File getDirectory(int type) {
		String s = getDirectoryPath(type);
		if (s.length() > 0) {
			File dir = new File(s);
			if (dir.exists() == false) {
				dir.mkdirs();
			}
			return dir;
		}
		return null;
	}
	
	private StorageDirectories() {
		;
	}
	/**
	 * Each known type reads its own setting, falling back to the install directory plus a decoded
	 * suffix; any other code returns an empty string.
	 */
	public  String getDirectoryPath(int type) {
		if (type == TYPE_DATA) {
			return ServerSettings.getInstance().getString(StringDecoder.decode(""), ServerConfig.getInstance().getInstallDir() + StringDecoder.decode(""));
		} else if (type == TYPE_LOG) {
			return ServerSettings.getInstance().getString(StringDecoder.decode(""), ServerConfig.getInstance().getInstallDir() + StringDecoder.decode(""));
		} else if (type == TYPE_TEMP) {
			return ServerSettings.getInstance().getString("", ServerConfig.getInstance().getInstallDir() + StringDecoder.decode(""));
		}
		return "";
	}
}
