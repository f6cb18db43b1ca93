/*
 * Serializable record of one file's name, path, directory flag, size and modification value,
 * filled through setters and read through getters. FileManagerService.getFileInfo returns it to
 * the client.
 */
package com.velronia.ajaxfe.client;

import java.io.Serializable;

public class FileInfo implements Serializable
{
	private String name;
	private String path;
	private boolean directory;
	private long size;
	/**
	 * Stored exactly as passed to setModified, with no unit conversion in this class.
	 */
	private long modified;

	
	public String getName ()
	{
		return name;
	}
	
	public String getPath ()
	{
		return path;
	}
	
	public boolean isDirectory ()
	{
		return directory;
	}
	
	public void setPath (String path)
	{
		this.path = path;
	}
	
	public void setModified (long modified)
	{
		this.modified = modified;
	}
	
	public long getSize ()
	{
		return size;
	}
	
	public void setSize (long size)
	{
		this.size = size;
	}
	
	public void setDirectory (boolean directory)
	{
		this.directory = directory;
	}
	
	public long getModified()
	{
		return modified;
	}

	public void setName (String name)
	{
		this.name = name;
	}
}
