/*
 * Serializable page of a directory listing, as returned by FileManagerService.listPagedDirectory.
 * It carries FileItem entries, the current path, a total count and a next-page token, plus title
 * and error text.
 */
package com.velronia.ajaxfe.client;

import java.io.Serializable;

public class DirectoryListing implements Serializable
{
	private String errorMessage;
	private String title;
	private FileItem[] entries;
	private String currentPath;
	/**
	 * Held independently of entries.length, so it can differ from the number of entries in this
	 * page.
	 */
	private int totalCount;
	private String nextToken;
	
	public void setEntries (FileItem[] entries)
	{
		this.entries = entries;
	}
	
	public void setNextToken (String nextToken)
	{
		this.nextToken = nextToken;
	}
	
	public void setTotalCount (int totalCount)
	{
		this.totalCount = totalCount;
	}
	
	public int getTotalCount ()
	{
		return totalCount;
	}
	
	public void setCurrentPath (String currentPath)
	{
		this.currentPath = currentPath;
	}
	
	public String getCurrentPath ()
	{
		return currentPath;
	}
	
	public String getNextToken ()
	{
		return nextToken;
	}
	
	public FileItem[] getEntries ()
	{
		return entries;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
