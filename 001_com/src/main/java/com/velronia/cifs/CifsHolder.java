package com.velronia.cifs;

import java.io.File;

/** Simple entity to hold mount information. A list of objects of this class is maintained by 
 * {@link CifsMountManager}. */
public class CifsHolder
{
	static final String	ACTUAL_COMMAND_KEY		= "actualCommand";
	static final String	FILE_SYSTEM_TYPE_KEY	= "fileSystemType"; 
	static final String	FRIENDLY_NAME_KEY		= "friendlyName";
	static final String	HOST_NAME_KEY			= "hostName";
	static final String	MOUNT_OPTIONS_KEY		= "mountOptions";
	static final String	MOUNT_TO_PATH_KEY		= "mountToPath";
	static final String	PASSWORD_KEY			= "password";
	static final String	USER_ID_KEY				= "userID";

	private String		actualCommand;				// If supplied, it overrides anything else above
	private String		fileSystemType;				// CIFS, NFS etc
	private String		friendlyName;				// An internal name to display in the application. 
	private String		hostName;					// Host name or IP
	private String		mountOptions;				// optional
	private String		mountToPath;				// /media/shared etc.
	private String		password;
	private String		userId;
	private int 		priority;					// 1 if the last mount succeeded or was already in place; 2 otherwise. 

	public void setFriendlyName(String friendlyName)
	{
		this.friendlyName = friendlyName;
	}

	/** @param mountToPath represents where the disk share will be mounted on the local system. */
	public void setMountToPath(String mountToPath)
	{
		this.mountToPath = mountToPath;
	}

	/** Represents where the disk share is mounted on the local system.
	 * @return the mountToPath
	 */
	public String getMountToPath()
	{
		return mountToPath;
	}

	public CifsHolder(CifsHolder cifsHolder)
	{
		this.actualCommand	= cifsHolder.actualCommand;		
		this.fileSystemType	= cifsHolder.fileSystemType;
		this.friendlyName	= cifsHolder.friendlyName;
		this.hostName	= cifsHolder.hostName;
		this.mountOptions	= cifsHolder.mountOptions;				
		this.mountToPath	= cifsHolder.mountToPath;
		this.password	= cifsHolder.password;
		this.userId	= cifsHolder.userId;
		this.priority		= cifsHolder.priority;
	}

	/** @return the actualCommand */
	public String getActualCommand()
	{
		return actualCommand;
	}

	// True when the mount point exists and its contents can be listed
	public boolean isMountReady()
	{
		boolean result = false;
		File file = new File(getMountToPath());
		if (file.exists() && file.listFiles() != null)
			result = true;
		return result;
	}
	
	/**
	 * @param actualCommand
	 *            the actualCommand to set
	 */
	public void setActualCommand(String actualCommand)
	{
		this.actualCommand = actualCommand;
	}

	/**
	 * @return the friendlyName
	 */
	public String getFriendlyName()
	{
		return friendlyName;
	}


	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * @return the password
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * @param mountOptions
	 *            the mountOptions to set
	 */
	public void setMountOptions(String mountOptions)
	{
		this.mountOptions = mountOptions;
	}

	/**
	 * @return the fileSystemType
	 */
	public String getFileSystemType()
	{
		return fileSystemType;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	/**
	 * @return the userId
	 */
	public String getUserId()
	{
		return userId;
	}

	/**
	 * @return the hostName
	 */
	public String getHostName()
	{
		return hostName;
	}

	/**
	 * @return the priority
	 */
	public int getPriority()
	{
		return priority;
	}

	/**
	 * @param fileSystemType
	 *            the fileSystemType to set
	 */
	public void setFileSystemType(String fileSystemType)
	{
		this.fileSystemType = fileSystemType;
	}

	/**
	 * @param hostName
	 *            the hostName to set
	 */
	public void setHostName(String hostName)
	{
		this.hostName = hostName;
	}

	public CifsHolder()
	{
	}

	public CifsHolder(String friendlyName, String hostName, String mountToPath, String userId, String password)
	{
		this.friendlyName = friendlyName;
		this.hostName = hostName;
		this.mountToPath = mountToPath;
		this.userId = userId;
		this.password = password;
	}

	/**
	 * @return the mountOptions
	 */
	public String getMountOptions()
	{
		return mountOptions;
	}

	/**
	 * @param priority
	 *            the priority to set
	 */
	public void setPriority(int priority)
	{
		this.priority = priority;
	}

}
