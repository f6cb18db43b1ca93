package com.velronia.ajaxfe.client;

import java.io.Serializable;

// Serializable so it can be sent back to the client over RPC
public class ClientException extends Exception implements Serializable 
{
	boolean retryable;
	
	public ClientException(String message, boolean retryable)
	{
		super(message);
		this.retryable = retryable;
	}
	
	public boolean isRetryable()
	{
		return retryable;
	}

	public ClientException(){}
}
