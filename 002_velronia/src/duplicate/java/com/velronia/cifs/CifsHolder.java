/*
 * Holds the settings of one network mount entry: display name, host, local mount path, user and
 * password, mount options, file system type, an optional explicit command line and an integer
 * status. CifsManager writes and reads each holder's fields in its XML file under the key
 * constants and builds mount and unmount command lines from the getters.
 */
package com.velronia.cifs;

import java.io.File;

public class CifsHolder {
	
	/**
	 * These are the element names for each holder's child values in the configuration XML.
	 * CifsManager writes the password through its secret-value methods and the other fields as
	 * plain child values, and it writes actualCommand only when that value is non-empty.
	 */
	static final String FRIENDLY_NAME_KEY = "friendlyName"; //$NON-NLS-1$
	static final String FILE_SYSTEM_TYPE_KEY = "fileSystemType"; //$NON-NLS-1$
	static final String HOST_NAME_KEY = "hostName"; //$NON-NLS-1$
	static final String MOUNT_OPTIONS_KEY = "mountOptions"; //$NON-NLS-1$
	static final String MOUNT_TO_PATH_KEY = "mountToPath"; //$NON-NLS-1$
	static final String PASSWORD_KEY = "password"; //$NON-NLS-1$
	static final String USER_ID_KEY = "userID"; //$NON-NLS-1$
	static final String ACTUAL_COMMAND_KEY = "actualCommand"; //$NON-NLS-1$
	
	private String actualCommand;
	private String fileSystemType;
	private String friendlyName;
	private String hostName;
	private String mountOptions;
	private String mountToPath;
	private String password;
	private String userId;
	private int status;		
	
	public String getFileSystemType() {
		return fileSystemType;
	}
	public void setActualCommand( final String actualCommand ) {
		this.actualCommand = actualCommand;
	}
	public void setMountOptions( final String mountOptions ) {
		this.mountOptions = mountOptions;
	}
	public boolean isMounted() {
		// The path counts as mounted only if it exists and listFiles returns non-null, meaning it
		// is a directory that can be listed. mountToPath must be set first, because new File(null)
		// throws NullPointerException.
		final File file = new File( getMountToPath() );
		if( !file.exists() || file.listFiles() == null ) {
			return false;
		}
		return true;
	}
	public String getMountToPath() {
		return mountToPath;
	}
	public CifsHolder() {
		super();
	}
	public void setFriendlyName( final String friendlyName ) {
		this.friendlyName = friendlyName;
	}
	public String getFriendlyName() {
		return friendlyName;
	}
	/**
	 * The parameter order puts mountToPath before userId. actualCommand, fileSystemType and
	 * mountOptions stay null, and status stays 0.
	 */
	public CifsHolder( final String friendlyName, final String hostName, final String mountToPath, final String userId, final String password ) {
		super();
		this.friendlyName = friendlyName;
		this.hostName = hostName;
		this.mountToPath = mountToPath;
		this.userId = userId;
		this.password = password;
	}
	public void setUserId( final String userId ) {
		this.userId = userId;
	}
	public String getUserId() {
		return userId;
	}
	public void setHostName( final String hostName ) {
		this.hostName = hostName;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus( final int status ) {
		this.status = status;
	}
	public String getMountOptions() {
		return mountOptions;
	}
	public String getPassword() {
		return password;
	}
	public String getHostName() {
		return hostName;
	}
	public String getActualCommand() {
		return actualCommand;
	}
	public void setMountToPath( final String mountToPath ) {
		this.mountToPath = mountToPath;
	}
	/**
	 * Copy constructor.
	 * @param otherOne holder to copy
	 */
	public CifsHolder ( final CifsHolder otherOne )
	{
		super();
		// Copies all nine fields, status included. A new field must be added here too, or copies
		// will lose it.
		this.actualCommand = otherOne.actualCommand;
		this.fileSystemType = otherOne.fileSystemType;
		this.friendlyName = otherOne.friendlyName;
		this.hostName = otherOne.hostName;
		this.mountOptions = otherOne.mountOptions;
		this.mountToPath = otherOne.mountToPath;
		this.password = otherOne.password;
		this.userId = otherOne.userId;
		this.status = otherOne.status;
	}
	public void setFileSystemType( final String fileSystemType ) {
		this.fileSystemType = fileSystemType;
	}
	public void setPassword( final String password ) {
		this.password = password;
	}
}
