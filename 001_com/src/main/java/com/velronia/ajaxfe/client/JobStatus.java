/*
 * Serializable snapshot of a job: an overall status code from the STATUS_ constants, an array of
 * JobItem entries and an accumulated message text, with findItem looking items up by name.
 */
package com.velronia.ajaxfe.client;

import java.io.Serializable;

public class JobStatus implements Serializable
{
	private int status = STATUS_IDLE;
	private 	JobItem[] items;
	private String	message; 
	
	public static final int STATUS_IDLE = 0;
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_PAUSED = 2;
	public static final int STATUS_DONE = 3;

	public void setMessage(String message)
	{
		this.message = message;
	}
	public JobItem[] getItems() { return items; }
	
	public void setStatus(int status) {		this.status = status;	}
	
	public void setItems(JobItem[] items) { this.items = items;}
	
	/**
	 * The constructor sets message to an empty string, so the first append still adds a CRLF
	 * before the text; the null branch applies only after setMessage(null).
	 */
	public void appendMessage(String m)
	{
		if (message == null)
			message = m;
		else
			message += "\r\n" + m; 
	}
	
	public String getMessage()
	{
		return message;
	}
	
	public int getStatus()
	{
		return status;
	}
	
	public JobStatus()
	{
		message ="";
	}
	/**
	 * Linear scan that returns the first item whose name equals objectName, or null if none does;
	 * items must have been set and every item must have a non-null name.
	 */
	public JobItem findItem(String objectName)
	{
		for (int i=0; i<items.length; i++)
		{
			if (items[i].getName().equals(objectName))
				return items[i];
		}
		return null;
	}
}
