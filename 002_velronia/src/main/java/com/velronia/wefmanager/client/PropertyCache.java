package com.velronia.wefmanager.client;

import com.velronia.perflog.PerfLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import unnamed.StringDecoder;

/**
 * A simple cache that keeps each value in its own properties file. Entries older than a day
 * are treated as stale. It maintains one file per key so it is relatively inefficient when
 * large data is involved.
 */
public class PropertyCache {

	/** Singleton instance */
	private static PropertyCache instance = null;
	
	/**
	 * @return An instance of this class
	 */
	public static PropertyCache getInstance(){
		if (instance == null){
			instance = new PropertyCache();
		}
		return instance;
	}
	
	/**
	 * Privately declared to prevent instantiation
	 */
	private PropertyCache(){
		/* Ignore */
	}
	

	/**
	 * @return The directory holding the cache files, created if missing
	 */
	private File getCacheDir(){
		final File result = new File(System.getProperty(StringDecoder.decode("")) + StringDecoder.decode(""));
		if (!result.exists()){
			result.mkdirs();
		}
		return result;
	}
	
	/**
	 * Stores the key/value on this cache unless a fresh entry with the same value exists.
	 *  
	 * @param key The key
	 * @param value The value
	 * @return <code>true</code> if a new file is written to the cache, otherwise <code>false</code>
	 */
	public boolean store (final String key, final String value){
		return storeIfChanged(key, value, true);
	}
	
	/**
	 * Removes the cache file stored by {@link #store(String, String)} for <code>key</code>.
	 *  
	 * @param key The key
	 */
	public void remove (final String key){
		if (!fileFor(key, true).delete()){
			PerfLog.logAt( 40000, this, StringDecoder.decode("") + key);
		}
	}

	/**
	 * Stores the key/value on this cache. If a fresh entry with the same value exists then this
	 * method will not update the file.
	 *  
	 * @param key The key
	 * @param value The value
	 * @param bypassCache Selects which of the two cache files is used
	 * @return <code>true</code> if a new file is written to the cache, otherwise <code>false</code>
	 */
	private boolean storeIfChanged (final String key, final String value, final boolean bypassCache){
		if (isFresh(key, value, bypassCache)){
			return false;
		}
		final File file = fileFor(key, bypassCache);
		final Properties props = new Properties();
		props.put(StringDecoder.decode(""), value);
		try{
			FileOutputStream fos = new FileOutputStream(file);
			props.store(fos, "");
			fos.close();
		}catch (final IOException e){
			PerfLog.logAt( 40000, this, StringDecoder.decode("") + file.getAbsolutePath() + StringDecoder.decode("") + e.getMessage());
		}
		return true;
	}
	
	
	/**
	 * Checks the age and the value of the cache file for <code>key</code>.
	 * @param key The key
	 * @param value The value the entry must hold
	 * @param bypassCache Selects which of the two cache files is checked
	 * @return True if the cache file exists, is younger than 24 hours and holds <code>value</code>,
	 * otherwise false.
	 */
	public boolean isFresh(final String key, final String value, final boolean bypassCache){
		final File file = fileFor(key, bypassCache);
		if (!file.exists()){
			return false;
		}
		final long refTs = System.currentTimeMillis() - 86400000L;
		if (file.exists() && file.lastModified() > refTs){
			try{
				final Properties props = new Properties();
				final FileInputStream fis = new FileInputStream(file);
				props.load(fis);
				fis.close();
				final String value2 = props.getProperty(StringDecoder.decode(""));
				if (!value2.equals(value)){
					return false;
				}
				return true;
			}catch (final IOException e){
				PerfLog.logAt( 40000, this, StringDecoder.decode(""));
				return false;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * Removes the cache file stored by {@link #storeIfChangedPlain(String, String)} for <code>key</code>.
	 * 
	 * @param key Cache key
	 * @param bypassCache Only if this is true the file is removed
	 */
	public void evict (final String key, final boolean bypassCache){
		if (bypassCache && !fileFor(key, false).delete()){
			PerfLog.logAt( 40000, this, StringDecoder.decode("") + key);
		}
	}
	
	/**
	 * Stores the key/value on this cache. If the value is same as the existing value then this method will
	 * not update the file. 
	 *  
	 * @param key The key
	 * @param value The value
	 * @return <code>true</code> if a new file is written to the cache, otherwise <code>false</code>
	 */
	public boolean storeIfChangedPlain (final String key, final String value){
		return storeIfChanged(key, value, false);
	}
	
	/**
	 * @param key The key
	 * @param bypassCache Selects the file extension
	 * @return File object corresponding to <code>key</code> based on the value of 
	 * <code>bypassCache</code>
	 */
	private File fileFor(final String key, final boolean bypassCache){
		final File result = new File(getCacheDir(), key + (bypassCache ? StringDecoder.decode("") : StringDecoder.decode("")));
		return result;
	}
	
}
