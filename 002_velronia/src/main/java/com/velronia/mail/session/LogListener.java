package com.velronia.mail.session;

/**
 * Receives messages from LogDispatcher.
 */
public interface LogListener {

	public void onInfo( String msg );
	public void onError( String msg );

}
