/*
 * Serializable bundle of session settings returned by FileManagerService.getSessionConfig. It
 * holds the user name and domain; the home, upload, download and temp directories; a base URL and
 * a locale; free space as a double; and total size and progress text kept as strings. Every field
 * starts null or zero until the server fills it.
 */
package com.velronia.ajaxfe.client;

import java.io.Serializable;

public class SessionConfig implements Serializable
{
	/**
	 * totalSize and progressText are strings, so they carry ready text rather than numbers for the
	 * client to format.
	 */
	private String totalSize;
	private String progressText;
	private String userName;
	private String domain;
	private String uploadDir;
	/**
	 * A double holds integers exactly only up to 2^53, and no unit is fixed by this class.
	 */
	private double freeSpace;
	private String tempDir;
	private String baseUrl;
	private String homeDir;
	private String downloadDir;
	private String locale;
	
	public void setUserName (String userName)
	{
		this.userName = userName;
	}
	
	public void setDomain (String domain)
	{
		this.domain = domain;
	}
	
	public String getUserName ()
	{
		return userName;
	}
	
	public void setDownloadDir (String downloadDir)
	{
		this.downloadDir = downloadDir;
	}
	
	public String getDownloadDir ()
	{
		return downloadDir;
	}
	
	public String getUploadDir ()
	{
		return uploadDir;
	}
	
	public double getFreeSpace ()
	{
		return freeSpace;
	}
	
	public void setTempDir (String tempDir)
	{
		this.tempDir = tempDir;
	}
	
	public String getBaseUrl ()
	{
		return baseUrl;
	}
	
	public String getHomeDir ()
	{
		return homeDir;
	}
	
	public void setHomeDir (String homeDir)
	{
		this.homeDir = homeDir;
	}
	
	public void setLocale (String locale)
	{
		this.locale = locale;
	}
	
	public void setFreeSpace (double freeSpace)
	{
		this.freeSpace = freeSpace;
	}
	
	public String getDomain ()
	{
		return domain;
	}
	
	public void setUploadDir (String uploadDir)
	{
		this.uploadDir = uploadDir;
	}
	
	public void setBaseUrl (String baseUrl)
	{
		this.baseUrl = baseUrl;
	}
	
	public String getLocale ()
	{
		return locale;
	}
	
	public String getTempDir ()
	{
		return tempDir;
	}

	public void setTotalSize(String totalSize) {
		this.totalSize = totalSize;
	}

	public void setProgressText(String progressText) {
		this.progressText = progressText;
	}
}
