/*
 * Keeps one named value per properties file in a cache directory derived from a system property,
 * through a lazily created single instance. Secure and plain entries of the same name use
 * different file suffixes. Writes are skipped when the existing file is under a day old and
 * already holds the same value.
 */
package com.velronia.wefmanager.client;

import com.velronia.core.log.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import unnamed.StringDecoder;

/**
 * This class is used to store and retrieve named values, each kept
 * in its own property file.
 *
 */
public class PropertyCache {
	private static PropertyCache instance = null;
	
	/**
	 * Tells if the cached entry is current
	 */
	public boolean isCurrent(String name, String value, boolean isSecure) {
		// Current means the file exists, was modified within the last 86,400,000 ms (24 hours) and
		// stores exactly value; a file written 25 hours ago is stale even if its value matches.
		// Read errors are logged and count as not current.
		File file;
		if (!(file = entryFile(name, isSecure)).exists())
			return false;
		
		if (!file.exists() || file.lastModified() <= System.currentTimeMillis() - 86400000L)
			return false;
			
		try {
			Properties props = new Properties();
			FileInputStream fis = new FileInputStream(file);
			props.load(fis);
			fis.close();
			if (!props.getProperty(StringDecoder.decode("")).equals(value))
				return false;
		} catch (IOException e) {
			Logger2.log(40000, this, StringDecoder.decode(""));
			return false;
		}
		
		return true;
		
	}
	/**
	 * Deletes the secure variant; remove deletes the plain one. A failed or missing delete is only
	 * logged.
	 */
	public void removeFile(String name) {
		if (!entryFile(name, true).delete())
			Logger2.log(40000, this, StringDecoder.decode("") + name );
	}
	public boolean store(String name, String value) {
		return writeEntry(name, value, false);
	}
	public static PropertyCache getInstance() {
		if (instance == null)
			instance = new PropertyCache();
		return instance;
	}
	private PropertyCache() {
	}
	public void remove(String name) {
		if (!entryFile(name, false).delete())
			Logger2.log(40000, this, StringDecoder.decode("") + name) ;
	
	}
	/**
	 * Returns false only when the entry is already current; a failed write is logged and still
	 * returns true.
	 */
	private boolean writeEntry(String name, String value, boolean isSecure) {
		if (isCurrent(name, value, isSecure))
			return false;
		File file = entryFile(name, isSecure);
		Properties props = new Properties();
		props.put(StringDecoder.decode(""), value);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			props.store(fos, "");
			fos.close();
		} catch (IOException e) {
			Logger2.log(40000, this, StringDecoder.decode("") + file.getAbsolutePath() + StringDecoder.decode("") + e.getMessage());
		}
		return true;
	}
	private File entryFile(String name, boolean isSecure) {
		return new File(cacheDir(), name + (isSecure ? StringDecoder.decode("") : StringDecoder.decode("")));
	}
	public boolean storeSecure(String name, String value) {
		return writeEntry(name, value, true);
		}
	private File cacheDir() {
		File file;
		if (!(file = new File(System.getProperty(StringDecoder.decode("")) + StringDecoder.decode(""))).exists())
			file.mkdirs();
		return file;
	}

}
