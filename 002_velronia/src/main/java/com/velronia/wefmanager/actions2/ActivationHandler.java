/*
 * Builds the activation status page by running four checks in a fixed order (installed build, port
 * reachability through a remote service, two mail sends, firewall state) and storing each outcome
 * as request attributes before forwarding. Each check reads the shared `request` from `BasePage`
 * and writes only its own attributes, so the checks do not depend on each other's results. Each
 * check also has a skip path: when a specific request parameter is present, it fills in "not
 * tested" values instead of contacting anything. The firewall can be reconfigured first, on
 * request.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.wefmanager.support.XmlIntegerList;
import com.velronia.wefmanager.setup.firewall.FirewallManager;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.util.ProgramUpdater;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.core.exceptions.ErrorCodeException;
import unnamed.StringDecoder;

import java.util.List;

public class ActivationHandler extends BasePage {

	@Override
	public boolean checkAccess() {
		super.checkAccess();
		
		// The firewall is configured only when this parameter equals one exact value. Because this
		// happens before `reportStatus` runs, the page shows the firewall state after
		// reconfiguration.
		String verify = request.getParameter( StringDecoder.decode( "" ) );
		if( verify != null ){
			if( verify.equals( StringDecoder.decode( "" ) ) ){
				FirewallManager.getInstance().configureFirewall();
			}
		}

		// Order matters for the page only. Each call writes its own attributes, and none reads
		// what another wrote.
		verifyInstallation();
		refreshStatuses();
		testConnection();
		reportStatus();

		forwardOrRedirect( StringDecoder.decode( "" ) );
		return true;
	}

	/**
	 * The skip path sets fixed attributes and returns true. Otherwise the update check decides one
	 * attribute, and an `ErrorCodeException` is logged at level 40000 and makes the method return
	 * false with fallback attributes.
	 */
	private boolean verifyInstallation() {
		if( request.getParameter( StringDecoder.decode( "" ) ) != null ){
			request.setAttribute( StringDecoder.decode( "" ), "" );
			request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
			return( true );
		}

		try {
			if( ProgramUpdater.getInstance().checkForNewerBuild() ){
				request.setAttribute( StringDecoder.decode( "" ), "" );
			}else{
				request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
			}
		} catch (ErrorCodeException e) {
			PerfLog.logAt( 40000, this, StringDecoder.decode( "" ) + e.getMessage(), e );
			request.setAttribute( StringDecoder.decode( "" ), "" );
			request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
			return( false );
		}
		// This line is reached after either branch of the newer-build check, but not after an
		// exception.
		request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
		return( true );
	}

	private void reportStatus() {
		if( request.getParameter( StringDecoder.decode( "" ) ) != null ){
			request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );			
			request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
			request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
			return;
		}

		// Statuses 100, 1 and 200 produce the same attribute value. Every other status produces
		// the other value.
		int status = FirewallManager.getInstance().getFirewallStatus();
		if( status == 100 || status == 1 || status == 200 ){
			request.setAttribute( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
		}else{
			request.setAttribute( StringDecoder.decode( "" ), "" );
		}

		// `details` keeps its default unless some `appendStatus` call returns false, while
		// `overallDetails` gathers one fragment for each checked port.
		String details = StringDecoder.decode( "" );
		StringBuffer overallDetails = new StringBuffer();

		// Each configured port is checked only for firewall status 1
		if( status == 1 ){
			// An absent setting yields -1, which `appendStatus` skips and counts as success.
			int port = ServerSettings.getInstance().getInt( "", -1 );
			if( ! appendStatus( overallDetails, port ) ){
				details = StringDecoder.decode( "" );
			}
	
			port = ServerSettings.getInstance().getInt( "", -1 );
			if( ! appendStatus( overallDetails, port ) ){
				details = StringDecoder.decode( "" );
			}
	
			port = ServerSettings.getInstance().getInt( "", -1 );
			if( ! appendStatus( overallDetails, port ) ){
				details = StringDecoder.decode( "" );
			}
		}

		request.setAttribute( StringDecoder.decode( "" ), "" + details );
		request.setAttribute( StringDecoder.decode( "" ), overallDetails );
	}

	/**
	 * Ports of 0 or below, and ports whose `checkPort` status is not 2, 3 or 4, append nothing and
	 * return true. Status 3 appends a fragment and returns true, while statuses 2 and 4 append a
	 * fragment and return false. For example, ports 80, -1 and 443 with statuses 3 and 4 give two
	 * fragments and one failure.
	 */
	private boolean appendStatus( StringBuffer overallDetails, int port ){
		if( port > 0 ){
			int status = FirewallManager.getInstance().checkPort( port );
			if( status == 3 ){
				overallDetails.append( StringDecoder.decode( "" ) ).append( port ).append( StringDecoder.decode( "" ) );			
			}else if ( status == 4 ){
				overallDetails.append( StringDecoder.decode( "" ) ).append( port ).append( StringDecoder.decode( "" ) );
				return false;
			}else if( status == 2 ){
				overallDetails.append( StringDecoder.decode( "" ) ).append( port ).append( StringDecoder.decode( "" ) );
				return false;
			}
		}

		return true;
	}

	/**
	 * Resulting status codes: 0 means skipped, 1 means the first send failed with error code 1, 2
	 * means it failed with any other code, 3 means the second send failed, and 100 means both
	 * sends passed. The sender attribute holds the second address whenever the second send was
	 * tried.
	 */
	private void testConnection(){
		int status = 0;
		String error = "";
		String sFrom = ServerSettings.getInstance().getRawString( "" );

		if( request.getParameter( StringDecoder.decode( "" ) ) != null ){
			request.setAttribute( StringDecoder.decode( "" ), status + "" ); // 0 means not tested
			request.setAttribute( StringDecoder.decode( "" ), error );
			request.setAttribute( "", sFrom );
			return;
		}

		EmailValidator emailValidator = loadMailConfigWithSender( StringDecoder.decode( "" ) );

		String from = StringDecoder.decode( "" );
		String name = StringDecoder.decode( "" );

		try {
			emailValidator.send( sFrom, "", "", from, name );
		} catch (ErrorCodeException e) {
			if( e.getErrorCode() == 1 ){
				status = 1;
			}else{
				status = 2;
			}
			error = e.getMessage();
		}

		// Only when the first attempt passed, send again through the second configured URL
		if( status == 0 ){
			sFrom = ServerSettings.getInstance().getString( StringDecoder.decode( "" ), StringDecoder.decode( "" ) );
			try {
				emailValidator.send( sFrom, "", "", from, name );
				status = 100;
			} catch (ErrorCodeException e) {
				error = e.getMessage();
				status = 3;
			}
		}

		request.setAttribute( StringDecoder.decode( "" ), status + "" );
		request.setAttribute( StringDecoder.decode( "" ), error );
		request.setAttribute( "", sFrom );
	}

	/**
	 * 
	 * Loads the information on ports we would like to open up
	 * 
	 */
	private void refreshStatuses(){
		// The base URL and the three port settings are read before the skip check, so the skip
		// path still reports the configured ports.
		String url = ServerSettings.getInstance().getString( "", "" );
		StringBuffer testSet = new StringBuffer();

		int port1 = ServerSettings.getInstance().getInt( "", -1 );
		int port2 = ServerSettings.getInstance().getInt( "", -1 );
		int port3 = ServerSettings.getInstance().getInt( "", -1 );

		int status1 = 0;
		int status2 = 0;
		int status3 = 0;
		
		if( request.getParameter( StringDecoder.decode( "" ) ) != null ){
			request.setAttribute( StringDecoder.decode( "" ), status1 + "" ); // 0 means not tested
			request.setAttribute( StringDecoder.decode( "" ), status2 + "" ); // 0 means not tested
			request.setAttribute( StringDecoder.decode( "" ), status3 + "" ); // 0 means not tested
			request.setAttribute( "", port1 );
			request.setAttribute( "", port2 );
			request.setAttribute( "", port3 );
			return;
		}

		// Only positive ports join the test set, with a separator between them. For example, 8080,
		// -1 and 9000 give "8080", the separator, then "9000".
		if( port1 > 0 ){
			testSet.append( port1 );
		}

		if( port2 > 0 ){
			if( testSet.length() > 0 ){
				testSet.append( StringDecoder.decode( "" ) );
			}
			testSet.append( port2 );
		}

		if( port3 > 0 ){
			if( testSet.length() > 0 ){
				testSet.append( StringDecoder.decode( "" ) );
			}
			testSet.append( port3 );
		}

		if( testSet.length() > 0 ){
			url = url + StringDecoder.decode( "" ) + testSet.toString();
			try {
				String result = FileUtils2.readUrl( url, 30000 );

				// The response is parsed as an integer list. Each port gets 1 if listed and 2 if
				// not, and this includes a non-positive port, which was never sent but is still
				// looked up.
				XmlIntegerList integerList = new XmlIntegerList( result );
				List<Integer> ports = integerList.getIntegerValues();
				
				if( ports.contains( port1 ) ){
					status1 = 1;
				}else{
					status1 = 2;
				}

				if( ports.contains( port2 ) ){
					status2 = 1;
				}else{
					status2 = 2;
				}

				if( ports.contains( port3 ) ){
					status3 = 1;
				}else{
					status3 = 2;
				}
			} catch (Throwable t) {
				// Any failure, including a timeout after 30000 ms or a parse error, sets all three
				// statuses to 3. If no port is positive, they stay 0.
				PerfLog.logAt( 40000, this, t.getMessage() );
				status1 = 3;
				status2 = 3;
				status3 = 3;
			}
		}

		request.setAttribute( StringDecoder.decode( "" ), status1 + "" ); // 0 means not tested
		request.setAttribute( StringDecoder.decode( "" ), status2 + "" ); // 0 means not tested
		request.setAttribute( StringDecoder.decode( "" ), status3 + "" ); // 0 means not tested
		request.setAttribute( "", port1 );
		request.setAttribute( "", port2 );
		request.setAttribute( "", port3 );
	}
	
}
