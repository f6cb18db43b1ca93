package com.velronia.wefmanager.client;

public interface StatusListener {

	public void setBusy( boolean b );
	
	public void reset();
	
	
	/**
	 * Displays a message along with a boolean flag to indicate if the
	 * message truly represents an error. 
	 */
	public void setMessage( String msg, boolean error ); 
}
