/*
 * Reads one properties file under the server home directory and exposes its values through
 * getters. getInstance creates the single instance on first use, and its constructor runs
 * loadProperties. Every named field is copied from the file at that moment, so later edits to the
 * file are not seen. getProperty reads the same loaded Properties for keys that have no dedicated
 * field.
 */
package com.velronia.sradef.util;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import com.velronia.core.log.Logger2;
import com.velronia.sradef.config.ServerConfig;

import unnamed.StringDecoder;

/**
 * Provides static access to important configuration properties 
 */
public class AppConfig {
	/**
	 * Each path field holds the file's value for its key, or an empty string when the key is
	 * absent. All of them stay null when the file does not exist, because the assignments only run
	 * inside the exists branch.
	 */
	private String buildFile;
	private String javaHome;
	private String userName;
	private String hostName;
	private String port;
	private String cacheDir;
	private String libDir;
	private String workDir;
	private String dataDir;
	private String backupDir;
	private String jarDir;
	private String appRoot;
	private String appName;
	private String outputDir;
	private String logDir;
	private String pluginDir;
	private String buildDir;
	private String mirrorDir;
	private String tempDir;
	
	/**
	 * Set on the first getInstance call and never reset, so the first load is kept for the life of
	 * the class.
	 */
	private static AppConfig instance = null;
	/**
	 * Created before the existence check, so it is non-null even when the file is missing.
	 * getProperty then returns an empty string instead of failing.
	 */
	private Properties properties ;
	
	private AppConfig() {
		loadProperties();
	}
	
	
	
	public String getOutputDir() {
		return outputDir;
	}
	public String getUserName() {
		return userName;
	}


	public String getHostName() {
		return hostName;
	}
	
	public String getPort() {
		return port;
	}

	
	private void loadProperties() {
		
		// The path is the home directory, with its trailing separator from ServerConfig, followed
		// by a decoded file name.
		File f = new File(ServerConfig.getInstance().getHomeWithSeparator() + StringDecoder.decode(""));
		properties = new Properties();
		// A missing file skips every assignment and only logs, so the getters return null while
		// properties stays empty.
		if (f.exists()) {
			try {
				FileReader fr = new FileReader(f);
				properties.load(fr);
			} catch (IOException ex) {
				Logger2.log(40000, this, ex.getMessage(), ex);
			}
			
			this.appName = properties.getProperty(StringDecoder.decode(""), "");
			this.outputDir = properties.getProperty(StringDecoder.decode(""), "");
			this.dataDir = properties.getProperty(StringDecoder.decode(""), "");
			this.jarDir = properties.getProperty(StringDecoder.decode(""), "");
			this.appRoot = properties.getProperty(StringDecoder.decode(""), "");
			this.javaHome = properties.getProperty(StringDecoder.decode(""), "");
			this.tempDir = properties.getProperty(StringDecoder.decode(""), "");
			this.workDir = properties.getProperty(StringDecoder.decode(""), "");
			this.buildFile = properties.getProperty(StringDecoder.decode(""), "");
			this.logDir = properties.getProperty(StringDecoder.decode(""), "");
			this.cacheDir = properties.getProperty(StringDecoder.decode(""), "");
			this.backupDir = properties.getProperty(StringDecoder.decode(""), "");
			this.port = properties.getProperty(StringDecoder.decode(""), "");
			this.libDir = properties.getProperty(StringDecoder.decode(""), "");
			this.buildDir = properties.getProperty(StringDecoder.decode(""), "");
			this.hostName = properties.getProperty(StringDecoder.decode(""), "");
			this.mirrorDir = properties.getProperty(StringDecoder.decode(""), "");
			this.userName = properties.getProperty(StringDecoder.decode(""), "");
			this.pluginDir = properties.getProperty(StringDecoder.decode(""), "");
		} else {
			Logger2.log(40000, this, StringDecoder.decode(""));
		}
	}
	
	
	public String getAppRoot() {
		return appRoot;
	}
	
	public String getAppName() {
		return appName;
	}
	
	public String getWorkDir() {
		return workDir;
	}
	
	public String getJavaHome() {
		return javaHome;
	}
	
	public String getBuildFile() {
		return buildFile;
	}
	
	
	public String getLibDir() {
		return libDir;
	}
	
	public String getCacheDir() {
		return cacheDir;
	}
	
	public String getBackupDir() {
		return backupDir;
	}
	
	public String getDataDir() {
		return dataDir;
	}
	public String getJarDir() {
		return jarDir;
	}
	public String getPluginDir() {
		return pluginDir;
	}
	
	/**
	 * The first call builds the object and so reads the file; every later call returns that same
	 * object.
	 */
	public static AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}
	
	public String getLogDir() {
		return logDir;
	}

	/**
	 * Works for any key. It returns an empty string both for a missing key and when the file was
	 * absent.
	 */
	public String getProperty(String name) {
		return properties.getProperty(name, "");
	}



	public String getTempDir() {
		return tempDir;
	}



	public String getBuildDir() {
		return buildDir;
	}



	public String getMirrorDir() {
		return mirrorDir;
	}
}
