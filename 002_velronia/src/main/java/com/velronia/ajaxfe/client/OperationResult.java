/*
 * Serializable reply of FileManagerService.runCommand with a success flag, a message and a string
 * list. The fields stay false and null until the server sets them.
 */
package com.velronia.ajaxfe.client;

import java.io.Serializable;

public class OperationResult implements Serializable
{
	private boolean success;
	private String message;
	private String[] items;
	
	public String getMessage ()
	{
		return message;
	}
	
	public String[] getItems ()
	{
		return items;
	}
	
	public boolean isSuccess ()
	{
		return success;
	}
	
	public void setItems (String[] items)
	{
		this.items = items;
	}
	
	public void setSuccess (boolean success)
	{
		this.success = success;
	}
	
	public void setMessage (String message)
	{
		this.message = message;
	}
}
