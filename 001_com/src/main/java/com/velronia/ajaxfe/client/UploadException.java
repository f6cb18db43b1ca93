package com.velronia.ajaxfe.client;

import java.io.Serializable;

/**
 * Mainly thrown when there is some issue in upload. The exception may have
 * a special flag that will indicate if the client may repeatedly retry.
 */
public class UploadException extends Exception implements Serializable {
	boolean retryable;

	/**
	 * Returns if caller can keep on retrying.
	 */
	public boolean isRetryable() {
		return retryable;
	}

	public UploadException(String message, boolean retryable) {
		super(message);
		this.retryable = retryable;
	}
	
	public UploadException() {
	}

}
