/*
 * Pairs an attachment's File with a separate path string; each setter stores its value
 * independently without checking that they agree.
 */
package com.velronia.mail.filter;

import java.io.File;

public class AttachmentFile 
{
	/*
	 * The name of the attachment
	 */
	private String 	path;
	
	private File	file;			
	
	public File   getFile() 
	{
		return file;
	}
	public void setFile(File file) 
	{
		this.file = file;
	}
	public void setPath(String name) 
	{
		this.path = name;
	}
	public String getPath() 
	{
		return this.path;
	}

	
	
}
