package com.velronia.wefmanager.core;

import com.velronia.util.FileUtils;
import com.velronia.sradef.model.Settings;
import com.velronia.wefmanager.cache.ArchiveRegistry;
import com.velronia.wefmanager.cache.CacheItem;

import java.io.File;

public class FileLockEntry {

	private long expiresOn;
	private String mountingPoint; // Name of the folder as it is declared in Archive registry 
	private String lockedBy;
	private long lockedAt;	   // Datetime
	private String path;       // Path relative to the folder's root

	
	/**
	 * @param mountingPoint
	 * @param path
	 */
	public FileLockEntry(String mountingPoint,  String path) {
		this.mountingPoint = mountingPoint;
		this.path = path;
	}
	
	/**
	 * Returns the file below the root of the registered folder, or null
	 * if the folder is not found.
	 */
	public File getFile() {
		if(mountingPoint == null || path == null)
			return null;
		
		CacheItem item = null;
		if((item = ArchiveRegistry.getInstance().findItem(mountingPoint, lockedBy)) == null)
			return null;
		
		return new File(item.getRootPath(), path);
	}
	
	public File resolveFile() {
		if(mountingPoint == null || path == null)
			return null;
		
		CacheItem item = null;
		if((item = ArchiveRegistry.getInstance().findItem(mountingPoint, lockedBy)) == null)
			return null;
		
		return new File(item.getRootPath(), path);
	}
	
	public FileLockEntry(){
	}

	/**
	 * Returns the millisecond at which the file was locked
	 */
	public long getLockedAt() {
		return lockedAt;
	}

	/**
	 * Returns the relative path of the locked file
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @param mountingPoint
	 */
	public void setMountingPoint(String mountingPoint){
		this.mountingPoint = mountingPoint;
	}
	
	/**
	 * @param lockedAt
	 */
	public void setLockedAt(long lockedAt) {
		this.lockedAt = lockedAt;
	}

	/**
	 * @param path
	 */
	public void setPath(String path) {
		this.path = path;
	}
	
	/**
	 * Returns name of the folder for which the file is locked.
	 */
	public String getMountingPoint(){
		return this.mountingPoint;
	}

	/**
	 * Combines path and name with the separator. Returns name alone when
	 * path is null or empty.
	 * @param path
	 * @param name
	 * @return
	 */
	public static String joinPath(String path, String name){
		if(path == null || path.isEmpty())
			return name;
		
		return path + FileUtils.SEPARATOR + name;
	}

	public long getExpiresOn() {
		return expiresOn;
	}
	
	public void setLockedBy(String lockedBy) {
		this.lockedBy = lockedBy;
	}

	public void setExpiresOn(long expiresOn) {
		this.expiresOn = expiresOn;
	}
	
	/**
	 * @return
	 */
	public String getLockedBy() {
		return lockedBy;
	}

	/**
	 * @param lockedBy
	 * @param rootName
	 * @param path
	 * @param lockedAt
	 * @param expiresOn
	 */
	public FileLockEntry(String lockedBy, String rootName, String path, long lockedAt, long expiresOn) {
		super();
		this.lockedBy = lockedBy;
		this.lockedAt = lockedAt;
		this.expiresOn = expiresOn;
		this.mountingPoint = rootName;
		this.path = path;
	}

	/**
	 * Locks now; the lock expires after the configured number of minutes.
	 * @param lockedBy
	 * @param rootName
	 * @param path
	 * @param fileName
	 */
	public FileLockEntry( String lockedBy, String rootName, String path, String fileName) {
		super();
		this.lockedBy = lockedBy;	
		this.lockedAt = System.currentTimeMillis();
		int keyDuration 	= Settings.getInstance().getIntOrDefault("fileLockExpirationInMinutes", 7200);
		this.expiresOn = System.currentTimeMillis() + 60 * 1000L * keyDuration;
		this.mountingPoint = rootName;
		path = joinPath(path, fileName);
		this.path = path;
	}
	
	/**
	 * Returns true if the file lock entry has valid portions. Specifically, 
	 * checks to make sure that path, mounting point and locked by fields
	 * are neither null nor empty and that the lock time is positive.
	 * @return
	 */
	public boolean isValid(){
		if(	path 			== null || path.length() 			== 0
			|| 
			mountingPoint			== null || mountingPoint.length()			== 0 		
			||
			lockedBy  		== null || lockedBy.length()  		== 0
			|| 
			lockedAt  <= 0){
			return false;
		}else
			return true;
	}
	
	/**
	 * Returns true if the lock has expired. 
	 * @return
	 */
	public boolean isExpired(){
		if(this.expiresOn < System.currentTimeMillis())
			return true;
		else
			return false;
	}
}
