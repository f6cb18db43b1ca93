package com.velronia.wefmanager.core;

import unnamed.StringDecoder;

public class FileDescriptor 
{
	String label;
	String directory;
	String fileName;
	String extension;
	String tag;
	public String getLabel() 
	{
		return label;
	}
	public void setDirectory(String directory) 
	{
		this.directory = directory;
	}
	public void setExtension(String extension) 
	{
		this.extension = extension;
	}
	public void setLabel(String label) 
	{
		this.label = label;
	}
	public String getTag() 
	{
		return tag;
	}
	public void setFileName (String fn)
	{
		fileName = fn;
	}
	public String getFileName ()
	{
		return fileName;
	}
	public String getExtension() 
	{
		return extension;
	}
	public String getDirectory() 
	{
		return directory;
	}
	public void setTag (String tag)
	{
		this.tag = tag;
	}
	
	public String getFullPath ()
	{
		return directory + StringDecoder.decode("") + fileName;
	}
}
