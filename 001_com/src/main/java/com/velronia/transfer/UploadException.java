package com.velronia.transfer;

import java.io.Serializable;

/**
 *  Thrown when an upload fails; {@link #getRetryable()} tells whether the operation may be retried.
 */
public class UploadException extends Exception implements Serializable {
	/** Whether the failed operation may be retried */
	boolean retryable;
		
	/** For serialization */
	public UploadException() {
		
	}
	
	public boolean getRetryable () {
		return retryable;
	}
	
	public UploadException ( String message, boolean retry ) {
		super ( message );
		this.retryable = retry;
	}
}
