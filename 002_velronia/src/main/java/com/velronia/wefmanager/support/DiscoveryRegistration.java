/*
 * Reports this server's discovery settings to the discovery host on a schedule set by the
 * watchdog. The single instance adds itself to the watchdog when it is first built. Each time the
 * task reports that it has stopped, expired request history is removed first and then the
 * discovery call is made. If the domain or ID is missing, only a log entry is written. The reply
 * is parsed as properties, and one value decides whether success or the returned message is
 * logged.
 */
package com.velronia.wefmanager.support;

import com.velronia.codes.PropertiesReader;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.util.FileUtils2;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.watchdog.MonitoredTask;
import com.velronia.watchdog.Watchdog;
import com.velronia.wefmanager.actions2.DiscoveryPage;

/**
 * Reports this server's discovery domain, ID and port to the discovery host
 * each time the watchdog task stops.
 */
public class DiscoveryRegistration implements MonitoredTask {

	static private DiscoveryRegistration instance = null;
	
	
	/**
	 * Settings are read on every call, so edits take effect at the next stop notification.
	 */
	private void checkDiscovery() {

		String domain = ServerSettings.getInstance().getString( "discoveryDomain", "" );
		String port =  getHttpPort() + "";
		String discoveryID = ServerSettings.getInstance().getString( "discoveryID", "" );
		
		if( domain == null || domain.trim().length() == 0 ) {
			PerfLog.logAt( 10000, this, unnamed.StringDecoder.decode( "") );
			return;
		}
		if( discoveryID == null || discoveryID.trim().length() == 0 ) {
			PerfLog.logAt( 10000, this, unnamed.StringDecoder.decode( "") );
			return;
		}
		
		// create the URL
		String m = unnamed.StringDecoder.decode( "");
		// The SSL port replaces the plain one only when UseHttpsForDiscovery is unset and
		// httpPortSSL is positive. For example, httpPortSSL 8443 gives port 8443 whatever
		// getHttpPort returned.
		if( ServerSettings.getInstance().isUnset( "UseHttpsForDiscovery" ) && ServerSettings.getInstance().getInt( "httpPortSSL", 0 ) > 0 ) {
			m =  unnamed.StringDecoder.decode( "");
			port =  ServerSettings.getInstance().getInt( "httpPortSSL", 0 ) + "";
		}
		
		
		String url = DiscoveryPage.getDiscoveryHost() + unnamed.StringDecoder.decode( "") + m + unnamed.StringDecoder.decode( "") + domain + unnamed.StringDecoder.decode( "") + discoveryID + unnamed.StringDecoder.decode( "") + port;
		
		
		// A failed fetch is caught as ErrorCodeException and only logged, so the watchdog callback
		// does not throw.
		try {
			String html = FileUtils2.fetchUrl( url );
			PropertiesReader p = new PropertiesReader( html );
			
			if( p.getValue( unnamed.StringDecoder.decode( "") ).equals( unnamed.StringDecoder.decode( "") ) ) { 
				PerfLog.logAt( 10000, this, unnamed.StringDecoder.decode( "") );
			}
			else {
				PerfLog.logAt( 30000, this, unnamed.StringDecoder.decode( "") + p.getValue( "message" ) );
			}
		} catch (ErrorCodeException e) {
			PerfLog.logAt( 40000, this, unnamed.StringDecoder.decode( "") ); 
		}
		
		
		
	}
	
	
	private DiscoveryRegistration() {
		Watchdog.getInstance().addTask( this );
	}
	
	
	/**
	 * Returns the larger of the two configured HTTP ports
	 */
	private int getHttpPort() {
		
		int port1 = ServerSettings.getInstance().getInt( "httpPort", -1 );
		int port2 = ServerSettings.getInstance().getInt( "httpPort2", -1 );
		
		// The result is -1 only when both ports are unset. For example, httpPort 8080 and
		// httpPort2 -1 gives 8080.
		return port1 > port2 ? port1 : port2;
	}
	
	
	public static DiscoveryRegistration getInstance() {
		
		if( instance == null ) {
			instance = new DiscoveryRegistration();
		}
		
		return instance;
	}
	
	
	@Override
	public String getName2() {
		return unnamed.StringDecoder.decode( "");
	}


	@Override
	public void setRunning( boolean startingNow ) {
		// we only care when it's stopped
		if( startingNow ) return;
		
		// remove old records 
		RequestHistory.getInstance().removeExpired();
		
		// this is where we do the work
		checkDiscovery();
	}	
	
	
	
	
}
