/*
 * Serializable file-list row that extends SortableEntry with size, display name, MIME type, parent
 * path, modification time and extension. FileManagerService.listDirectory returns arrays of it,
 * and DirectoryListing carries them. Ordering comes from the inherited compareTo, which looks only
 * at the folder flag and name, not at any field added here.
 */
package com.velronia.ajaxfe.client;

import java.io.Serializable;

import unnamed.StringDecoder;

public class FileItem extends SortableEntry implements Serializable
{
	private String modifiedText;
	private int weight;
	protected long fileSize;
	protected String displayName;

	protected String mimeType;
	protected String parentPath;
	/**
	 * Kept as a raw long, exactly as the setter receives it, with no unit conversion here.
	 */
	protected long modifiedTime;
	protected String extension;
	
	/**
	 * Candidate values for the inherited type field; nothing in this class ties them to the
	 * separate folder flag.
	 */
	public static final int TYPE_FILE = 1;
	public static final int TYPE_FOLDER = 2;
	
	public void setModifiedTime (long modifiedTime)
	{
		this.modifiedTime = modifiedTime;
	}
	public String getExtension ()
	{
		return extension;
	}
	public void setMimeType (String mimeType)
	{
		this.mimeType = mimeType;
	}
	public void setExtension (String extension)
	{
		this.extension = extension;
	}
	public String getParentPath ()
	{
		return parentPath;
	}
	public void setFileSize (long fileSize)
	{
		this.fileSize = fileSize;
	}
	public long getFileSize ()
	{
		return fileSize;
	}
	
	public long getModifiedTime ()
	{
		return modifiedTime;
	}
	
	public void setParentPath (String parentPath)
	{
		this.parentPath = parentPath;
	}
	
	public String getMimeType ()
	{
		return mimeType;
	}

	public String getDisplayName ()
	{
		// An unset display name is replaced by a fixed decoded default instead of returning the
		// null field.
		if (displayName == null)
			return StringDecoder.decode("") ;
		return displayName;
	}
	public void setDisplayName (String name)
	{
		this.displayName = name;
	}

	public void setModifiedText(String modifiedText) {
		this.modifiedText = modifiedText;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}
}
