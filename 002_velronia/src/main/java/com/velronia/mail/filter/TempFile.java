/*
 * Pairs a File with a separate name string; setName takes a path parameter but stores it as the
 * name.
 */
package com.velronia.mail.filter;

import java.io.File;

public class TempFile 
{
	private	File	file;
	private String	name;
	
	public String getName() 
	{
		return name;
	}
	public void setFile(File file) 
	{
		this.file = file;
	}
	public void setName(String path) 
	{
		this.name = path;
	}
	public File getFile() 
	{
		return file;
	}
}
