package com.velronia.wefmanager.setup.firewall;

import com.velronia.codes.PropertiesReader;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.util.FileUtils2;
import com.velronia.util.PlatformInfo;
import com.velronia.util.TempFileManager;
import com.velronia.util.ToolRunner;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.net.URL;
import java.util.Hashtable;

/**
 * Firewall manager uses ToolRunner to run bundled PowerShell scripts. The
 * return code of each script is returned to the caller as its status.
 */
public class FirewallManager {

	
	// constants returned as return codes
	public static final int SUCCESS = 0;
	public static final int FIREWALL_ENABLED = 1;
	public static final int PORT_OPEN = 100;
	public static final int PORT_OPEN_SUCCESS = 200;
	
	// these are used in here
	public static final int PORT_RULE_MISSING = 2;
	public static final int PORT_ENABLED = 3;
	public static final int PORT_BLOCKED = 4;
	
	// the open error
	public static final int PORT_ERROR = 102;	
	public static final int RULE_ERROR = 103;
	public static final int UNKNOWN_ERROR = 104;
	
	
	
	// System level errors
	public static final int RESOURCE_MISSING = -3;
	public static final int NOT_SUPPORTED = -2;
	public static final int UNAVAILABLE = -1;
	public static final int IO_ERROR = -4;
	
	
	// different limits
	public static final int NO_LIMIT = 999999;

	// PowerShell scripts bundled as resources
	final private static String CHECK_PORT_SCRIPT = "sResources/checkPort.ps1";
	final private static String CHECK_PORT_XP_SCRIPT = "sResources/checkPortXP.ps1";
	final private static String FIREWALL_STATUS_SCRIPT = "sResources/isFirewallEnabled.ps1";
	final private static String ADD_RULE_SCRIPT = "sResources/addFWRule.ps1";
	final private static String ADD_RULE_XP_SCRIPT = "sResources/addFWRuleXP.ps1";
	final private static String ENABLE_PORT_SCRIPT = "sResources/enablePort.ps1";
	final private static  String ENABLE_PORT_XP_SCRIPT = "sResources/enablePortXP.ps1";
	
	
	// tag the output
	final private static String STDOUT_TAG = "ps_stdout";
	final private static String STDERR_TAG = "ps_stderr";

	
	
	static private  FirewallManager instance = null;
	
	
	/**
	 * Enables the port. The XP script is used for versions below 6.
	 */
	public int enablePort( int port ) {
		
		int result = UNAVAILABLE;
		if( ! ToolRunner.getInstance().isInstalled() ) return result;
	
		// Define the variables
		Hashtable<String, String> hash = new Hashtable<String, String>();
		hash.put( unnamed.StringDecoder.decode( ""), port + "" );  //$NON-NLS-1$
		
		String script = ENABLE_PORT_SCRIPT;
		if( PlatformInfo.getJavaVersionNumber() < 6.0f ) script = ENABLE_PORT_XP_SCRIPT;
		FirewallResult m = runScript( script, hash );
		
		return m.getCode();
		
		
	}
	
	
	/**
	 * Converts the integer into a message
	 */
	public String describeStatus( int code ) {
		switch( code ) {
			case FIREWALL_ENABLED : return unnamed.StringDecoder.decode( "");
			case NOT_SUPPORTED : return unnamed.StringDecoder.decode( "");
			case PORT_OPEN : return unnamed.StringDecoder.decode( "");
			case PORT_OPEN_SUCCESS: return unnamed.StringDecoder.decode( "");
			case UNAVAILABLE: return unnamed.StringDecoder.decode( "");
			default: return unnamed.StringDecoder.decode( "") + code;
		}
	}
	
	
	
	/**
	 * Parses output of our PS SCRIPT and extracts the portion that is a 
	 * **properties**. 
	 */
	private PropertiesReader parseOutput( String output ) {

		if( output == null ) return null;
			
		LineNumberReader r = new LineNumberReader( new StringReader( output ) );
		StringBuffer buff = new StringBuffer();
		
		String encoding =  unnamed.StringDecoder.decode( "");
		
		String line = null;
		try {
			while( ( line = r.readLine() ) != null) {
				
				if( line.startsWith( encoding ) )
					continue;
				
				buff.append( line ).append( "\r\n" );
			}
			
		} catch (IOException e) {
			// keep what was read so far
		}
		
		PropertiesReader m = new PropertiesReader( buff.toString() );
		return m;
		
	}	
	
	
	/**
	 * This takes care of the process of opening the port if needed
	 */
	private void ensurePortOpen( String uniqueID, int port ) {

		// if the port is <=0 that means do nothing
		if( port <= 0 ) return;
		
		// check if port is already open.
		int code = checkPort( port );
		if( code == PORT_BLOCKED ) {
			
			PerfLog.logAt( 20000, this, unnamed.StringDecoder.decode( "") + port + unnamed.StringDecoder.decode( "") ); //$NON-NLS-1$ //$NON-NLS-2$
						
			// try enabling it
			int status = enablePort( port );
			if( status == PORT_ENABLED )
				PerfLog.logAt( 20000, this, unnamed.StringDecoder.decode( "") + port );
			else PerfLog.logAt( 30000, this, unnamed.StringDecoder.decode( "") + status );
			
			return;
			
		}

		// Port requires firewall rule to be added:
		if( code == PORT_RULE_MISSING ) {

			PerfLog.logAt( 20000, this, unnamed.StringDecoder.decode( "") + port + unnamed.StringDecoder.decode( "") ); //$NON-NLS-1$ //$NON-NLS-2$
			
			boolean status = addFirewallRule( uniqueID, port );
			if( status ) PerfLog.logAt( 20000, this, unnamed.StringDecoder.decode( "") + port );
			else PerfLog.logAt( 30000, this, unnamed.StringDecoder.decode( "") + status );
			
			return;

		}
		
		
		// otherwise, if the value is an error, log to perflog
		if( code == RULE_ERROR || code == UNKNOWN_ERROR || code == PORT_ERROR ) {
			PerfLog.logAt( 20000, this,  unnamed.StringDecoder.decode( "") ); //$NON-NLS-1$
		}
	}
	
	
	
	
	
	
	/**
	 * Checks the firewall and, if it is enabled, opens the configured ports
	 */
	public void configureFirewall() {
		
		
		int fwStatus = getFirewallStatus();
		
		// Firewall not enabled or status unknown
		if( fwStatus != FIREWALL_ENABLED ) {
			PerfLog.logAt( 20000, this, describeStatus( fwStatus ) );
			return;
		}
		
		
		// Create rule for HTTP port. 
		ensurePortOpen( unnamed.StringDecoder.decode( ""), ServerSettings.getInstance().getInt( "httpPort", -1 ) );
		
		// Create rule for HTTP2
		ensurePortOpen( unnamed.StringDecoder.decode( ""), ServerSettings.getInstance().getInt( "httpPort2", -1 ) );
		
		// Create rule for secured port
		ensurePortOpen( unnamed.StringDecoder.decode( ""), ServerSettings.getInstance().getInt( "httpPortSSL", -1 ) );
		
		ensurePortOpen( unnamed.StringDecoder.decode( ""), ServerSettings.getInstance().getInt( "", -1 ) );
	}
	
	
	
	/**
	 * Checks if the firewall is enabled
	 */
	public int getFirewallStatus() {
		
		if( ! PlatformInfo.isSolaris() ) {
			return NOT_SUPPORTED;
		}
		
		
		int result = UNAVAILABLE;
		if( ! ToolRunner.getInstance().isInstalled() ) return result;
		
		// DO THE WORK
		FirewallResult m = runScript( FIREWALL_STATUS_SCRIPT, null );
		
		return m.getCode();
		
	}
	

	/**
	 * Runs the script to check on the port
	 */
	public int checkPort( int port ) {

		int result = UNAVAILABLE;
		if( ! ToolRunner.getInstance().isInstalled() ) return result;
		
		
		// Define the variables
		Hashtable<String, String> hash = new Hashtable<String, String>();
		hash.put( unnamed.StringDecoder.decode( ""), port + "" );  //$NON-NLS-1$	
		String script = CHECK_PORT_SCRIPT;
		if( PlatformInfo.getJavaVersionNumber() < 6.0f ) script = CHECK_PORT_XP_SCRIPT;
		
		// RUN
		FirewallResult m = runScript( script, hash );
		
		return m.getCode();
	}
	

	/**
	 * Runs the script to add firewall rule and returns true if the firewall
	 * rule was added successfully
	 */
	public boolean addFirewallRule( String unique, int port ) {

		if( ! ToolRunner.getInstance().isInstalled() ) return false;
		
		// Define the variables
		Hashtable<String, String> hash = new Hashtable<String, String>();
		hash.put( unnamed.StringDecoder.decode( ""), unique );  //$NON-NLS-1$	
		hash.put( unnamed.StringDecoder.decode( ""), port + "" );  //$NON-NLS-1$
	
		
		String script = ADD_RULE_SCRIPT;
		if( PlatformInfo.getJavaVersionNumber() < 6.0f ) script = ADD_RULE_XP_SCRIPT;
		
		FirewallResult m = runScript( script, hash );
		return ( m.getCode() == 1 );
	}	
	
	
	
	
	
	/** 
	 * I am the Singleton
	 */
	static public FirewallManager getInstance() {
		if( instance == null ) {
			instance = new FirewallManager();
		}
		
		return instance;
	}
	
	
	
	private FirewallManager() {
		
	}

	
	/**
	 * Runs a given powershell script. 
	 */
	private FirewallResult runScript( String localResourceName, Hashtable<String, String> values ) {

		
		// COPY OUT PS FILE INTO TEMP
		File tempScript = TempFileManager.getInstance().createTempFileWithSuffix( unnamed.StringDecoder.decode( ""), false, unnamed.StringDecoder.decode( ""));
		
		URL u = getClass().getClassLoader().getResource( localResourceName );
		if( u == null ) {
			return new FirewallResult( RESOURCE_MISSING );
		}
		
		// Read the stream
		try {
			String script = FileUtils2.readStream( u.openStream() );
			if( values != null ) {
				script = FileUtils2.applyTemplate( script, values, unnamed.StringDecoder.decode( "") );
			}
			
			// write out to output
			FileUtils2.writeFile( tempScript, script );			
		} catch (IOException e1) {

			PerfLog.logAt( 40000, this, unnamed.StringDecoder.decode( "") + localResourceName + unnamed.StringDecoder.decode( "") + e1 ); //$NON-NLS-1$ //$NON-NLS-2$
			return new FirewallResult( IO_ERROR );
		} 
			
		
		
		
		// GET THE RETURN CODE
		int retCode;
		
		String script = tempScript.getAbsolutePath();
		StringBuffer stdout = new StringBuffer();
		StringBuffer stderr = new StringBuffer();
		
		retCode = ToolRunner.getInstance().execute( script, stdout, stderr, true );
		
		if( retCode == 0 )
			PerfLog.logAt( 30000, STDOUT_TAG, stdout.toString() );
		else
			PerfLog.logAt( 10000, STDOUT_TAG, stdout.toString() );
		
		PerfLog.logAt( 10000, STDERR_TAG, stderr.toString() );
		
		// SAVE THE PROPERTY FILE
		PropertiesReader m = parseOutput( stdout.toString() );
		
		// DELETE THE TEMP FILE
		tempScript.delete();
		
		return new FirewallResult( retCode, m );
	}

	
	
	
	/**
	 * Converts a port check return code into a message
	 */
	public String describeCheckResult( int retCode ) {
		switch( retCode ) {
			case PORT_BLOCKED: return unnamed.StringDecoder.decode( "");
			case PORT_ENABLED: return unnamed.StringDecoder.decode( "");
			case PORT_ERROR: return unnamed.StringDecoder.decode( "");
			case PORT_RULE_MISSING: return unnamed.StringDecoder.decode( "");
			case RULE_ERROR: return unnamed.StringDecoder.decode( "");
			case UNKNOWN_ERROR: return unnamed.StringDecoder.decode( "");
			default: return unnamed.StringDecoder.decode( "") + retCode;
		}
	}
}
