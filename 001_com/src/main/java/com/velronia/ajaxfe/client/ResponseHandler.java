package com.velronia.ajaxfe.client;

/**
 * Receives the outcome of a call.
 */
public interface ResponseHandler {
	/** Called when request was successful. */
	public void onResponse(JobStatus result);
	
	/**
	 * Called in case call failed.
	 */
	public void onError(JobStatus cause);
	
}
