package com.velronia.cifs;

/** Entity object that holds the result of running the mount command for one holder. */
public class MountResult
{
	// Status used when the share was already mounted and no command was run.
	public static final int NOT_MOUNTED_CODE = 1222; 

	private int				status;
	private String				error;
	private String				target;
	private String				output;

	public String getTarget()
	{
		return target;
	}

	public void setTarget(String target)
	{
		this.target = target;
	}

	public String getError()
	{
		return error;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public int getStatus()
	{
		return status;
	}

	public void setError(String error)
	{
		this.error = error;
	}

	public void setOutput(String output)
	{
		this.output = output;
	}

	public MountResult(String target)
	{
		this.target		= target;
	}

	public String getOutput()
	{
		return output;
	}
}
