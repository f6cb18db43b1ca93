package com.velronia.mail.session;

import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import unnamed.StringDecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes time-stamped messages on to all registered listeners.
 */
public class LogDispatcher {

	private List<LogListener> list = new ArrayList<LogListener>( 10 );
	private static LogDispatcher instance = null;
	
	public void addListener( LogListener l ) { 
		list.add(l);
	}

	public void logInfo( String msg ) {
		msg = currentStamp() + StringDecoder.decode( "" ) + msg;
		try {
			for( int i=0; i<list.size(); i++ ) {
				(list.get(i)).onInfo( msg );
			}
		} catch( Exception ex ) {
			PerfLog.logAt( 40000, this, ex.getMessage(), ex );
		}
	}

	private String currentStamp() {
		String mask = System.getProperty( StringDecoder.decode( "" ), "") ;
		if( mask.equalsIgnoreCase(  StringDecoder.decode( "" ) ) ) {
			return System.currentTimeMillis() + ""; 
		} else {
			return FileUtils2.formatStamp( System.currentTimeMillis() );
		}
	}

	public void logError( String msg ) {
		msg = currentStamp() + StringDecoder.decode( "" ) + msg;
		try {
			for( int i=0; i<list.size(); i++ ) {
				(list.get(i)).onError( msg );
			}
		} catch( Exception ex ) {
			PerfLog.logAt( 40000, this, ex.getMessage(), ex );
		}
	}

	public static LogDispatcher getInstance() {
		if( instance == null ) {
			instance = new LogDispatcher();
		}
		return instance;
	}

}
