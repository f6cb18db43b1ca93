/*
 * Holds the outcome of a recycle-bin operation. The no-argument constructor starts at SUCCESS,
 * while the message constructor marks ERROR and keeps the text.
 */
package com.velronia.wefmanager.recyclebin;

public class OperationResult
{
	private int status;
	private String message;

	public static final int ERROR = -1;
	public static final int SUCCESS = 1;
		
	public void setStatus(int status) {
		this.status = status;
	}
	public OperationResult ()
	{
		status = SUCCESS;
	}
	public int getStatus() {
		return status;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * Any result built with a message is an error; the status can still be changed later through
	 * setStatus.
	 */
	public OperationResult(String message)
	{
		this.status = ERROR;
		this.message = message;
	}
	public String getMessage() {
		return message;
	}
	
}
