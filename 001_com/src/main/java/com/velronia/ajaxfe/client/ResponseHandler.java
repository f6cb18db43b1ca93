package com.velronia.ajaxfe.client;

/**
 * Receives the outcome of a call.
 */
public interface ResponseHandler {
	/** Called when request was successful. */
	public void onResponse(DataRecord result);
	
	/**
	 * Called in case call failed.
	 */
	public void onError(DataRecord cause);
	
}
