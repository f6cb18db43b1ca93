package com.velronia.wefmanager.client;

/**
 * Callback that receives status updates.
 */
public interface StatusCallback {
	
	public void update(String host, boolean done);
	
	public void start4();
	
	public void setVisible( boolean visible);
}
