package com.velronia.wefmanager.client;

/**
 * Callback that receives status updates.
 */
public interface StatusCallback {
	
	public void update(String host, boolean done);
	
	public void cancel();
	
	public void startUpload(boolean isRecursive);
}
