package com.velronia.wefmanager.dfd.firewall;

import com.velronia.util.CommandRunner2;
import com.velronia.util.FileUtils2;
import com.velronia.util.PlatformInfo;
import com.velronia.util.TempFileManager;
import com.velronia.core.log.Logger2;
import com.velronia.lookup.XmlSettings;
import com.velronia.sradef.model.Settings;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.net.URL;
import java.util.Hashtable;

import unnamed.StringDecoder;

public class FirewallPortManager {
	private static FirewallPortManager instance = null;
	
    
	private static final String CHECK_PORT_SCRIPT = "sResources/checkPort.ps1";
	private static final String CHECK_PORT_XP_SCRIPT = "sResources/checkPortXP.ps1";
	private static final String ENABLE_PORT_SCRIPT = "sResources/enablePort.ps1";
	private static final String ENABLE_PORT_XP_SCRIPT = "sResources/enablePortXP.ps1";
	private static final String FIREWALL_STATUS_SCRIPT = "sResources/isFirewallEnabled.ps1";
	private static final String ADD_RULE_XP_SCRIPT = "sResources/addFWRuleXP.ps1";
	private static final String ADD_RULE_SCRIPT = "sResources/addFWRule.ps1";
	
	private static final String STDOUT_KEY = "ps_stdout";
	private static final String STDERR_KEY = "ps_stderr";

	/**
	 * Returned when the scripts cannot be run
	 */
	public static final int NOT_AVAILABLE = -1;
	/**
	 * The platform is not supported
	 */
	public static final int NOT_SUPPORTED = -2;

	public static final int RESOURCE_MISSING = -3;

	/**
	 * Associated with IO errors
	 */
	public static final int IO_ERROR = -4;
	
	public static final int MAX_PORT_NUMBER = 1000000 - 1;

	public static final int SUCCESS = 0;
	
	/**
	 * Indicates the firewall is enabled
	 */
	public static final int PORT_ENABLED = 1;

	/**
	 * Indicates the firewall is not open for the requested port
	 */
	public static final int PORT_OPEN_FAILED = 2;

	public static final int PORT_CODE_3 = 3;

	/**
	 * Indicates the firewall port exists but is disabled
	 */
	public static final int PORT_CODE_4 = 4;
	
	
	public static final int PORT_CODE_100 = 100;
	
	public static final int PORT_CODE_102 = 102;
	
	public static final int PORT_CODE_103 = 103;

	public static final int PORT_CODE_104 = 104;

	
	public static final int PORT_CODE_200 = 200;
	
	private FirewallPortManager(){
		
	}

	public static FirewallPortManager getInstance() {
		if ( instance == null ){
			instance = new FirewallPortManager();
		}
		return instance;
	}

	/**
	 * If the firewall is enabled, checks each configured HTTP port and either
	 * enables it or adds a firewall rule for it.
	 */
	public void openPorts() {
		int r = isFirewallEnabled();
		if (r != PORT_ENABLED) {
			Logger2.log(20000, this, describeFirewallStatus(r));
			return;
		}

		logPortResult(StringDecoder.decode(""), Settings.getInstance().getIntOrDefault("httpPort", -1));
		logPortResult(StringDecoder.decode(""), Settings.getInstance().getIntOrDefault("httpPort2", -1));
		logPortResult(StringDecoder.decode(""), Settings.getInstance().getIntOrDefault("httpPortSSL", -1));
	}
	
	private void logPortResult(String protocol, int port) {
		if ( port <= 0 ){ // -1 if undefined
			return;
		}
		
		int code = checkPort(port);
		if (code == PORT_CODE_4) {
			Logger2.log(20000, this, new StringBuilder(StringDecoder.decode("")).append(port).append(StringDecoder.decode("")).toString());
			int result = enablePort(port);
			if (result == PORT_CODE_3) {		
				Logger2.log(20000, this, new StringBuilder(StringDecoder.decode("")).append(port).toString());
			} else {
				Logger2.log(30000, this, new StringBuilder(StringDecoder.decode("")).append(result).toString());
			}

		} else if (code == PORT_OPEN_FAILED) {
			Logger2.log(20000, this, new StringBuilder(StringDecoder.decode("")).append(port).append(StringDecoder.decode("")).toString());

			boolean result = addFirewallRule(protocol, port);
			if (result) {
				Logger2.log(20000, this, new StringBuilder(StringDecoder.decode("")).append(port).toString());
			} else {
				Logger2.log(30000, this, new StringBuilder(StringDecoder.decode("")).append(result).toString());
			}

		} else if ( code == PORT_CODE_103 || code == PORT_CODE_104 || code == PORT_CODE_102 ){
			Logger2.log(20000, this, StringDecoder.decode(""));
		}
	}
	
	/**
	 * Returns a description of the given firewall status code.
	 */
	public String describeFirewallStatus(int reason) {
		switch (reason) {
		case NOT_AVAILABLE:
			return StringDecoder.decode("");
		case NOT_SUPPORTED:
			return StringDecoder.decode("");
		case PORT_ENABLED:
			return StringDecoder.decode("");
		case PORT_CODE_200:
			return StringDecoder.decode("");
		case PORT_CODE_100:
			return StringDecoder.decode("");
		default:
			return new StringBuilder(StringDecoder.decode("")).append(reason).toString();
		}
	}
	public String describePortStatus(int reason) {
		switch (reason) {
		case PORT_CODE_4:
			return StringDecoder.decode("");
		case PORT_CODE_3:
			return StringDecoder.decode("");
		case PORT_CODE_102:
			return StringDecoder.decode("");
		case PORT_CODE_103:
			return StringDecoder.decode("");
		case PORT_CODE_104:
			return StringDecoder.decode("");
		case PORT_OPEN_FAILED:
			return StringDecoder.decode("");
		default:
			return new StringBuilder(StringDecoder.decode("")).append(reason).toString();
		}
	}

	/**
	 * Runs a PowerShell script that reports whether the firewall is enabled.
	 */
	public int isFirewallEnabled() {
		if (!PlatformInfo.isSolaris()) {
			return NOT_SUPPORTED;
		}

		if (!CommandRunner2.getInstance().isAvailable()) {
			return NOT_AVAILABLE;
		}

		return runScript(FIREWALL_STATUS_SCRIPT, null).getExitCode();
	}

	/**
	 * Runs a PowerShell script that reports the firewall status of the given port.
	 */
	public int checkPort(int port) {
		if (!CommandRunner2.getInstance().isAvailable()) {
			return NOT_AVAILABLE;
		}

		Hashtable<String, String> p = new Hashtable<String, String>();
		p.put(StringDecoder.decode(""), new StringBuilder().append(port).toString());

		// Java versions below 6 use the XP script
		float jv = PlatformInfo.getJavaVersionNumber();
		String s = jv < 6 ? CHECK_PORT_XP_SCRIPT : CHECK_PORT_SCRIPT;

		return runScript(s, p).getExitCode();
	}

	/**
	 * Adds a firewall rule and returns 'true' if successful
	 */
	public boolean addFirewallRule(String rule, int port) {
		if (!CommandRunner2.getInstance().isAvailable()) {
			return false;
		}

		Hashtable<String, String> p = new Hashtable<String, String>();
		p.put(StringDecoder.decode(""), rule);
		p.put(StringDecoder.decode(""), new StringBuilder().append(port).toString());

		// Java versions below 6 use the XP script
		float jv = PlatformInfo.getJavaVersionNumber();
		String s = jv < 6 ? ADD_RULE_XP_SCRIPT : ADD_RULE_SCRIPT;

		int c = runScript(s, p).getExitCode();
		if (c == PORT_ENABLED) {
			return true;
		}

		return false;
	}

	/**
	 * Enables the given port.
	 */
	public int enablePort(int port) {
		if (!CommandRunner2.getInstance().isAvailable()) {
			return NOT_AVAILABLE;
		}

		Hashtable<String, String> p = new Hashtable<String, String>();
		p.put(StringDecoder.decode(""), new StringBuilder().append(port).toString());

		// Java versions below 6 use the XP script
		float jv = PlatformInfo.getJavaVersionNumber();
		String s = jv < 6 ? ENABLE_PORT_XP_SCRIPT : ENABLE_PORT_SCRIPT;

		return runScript(s, p).getExitCode();
	}

	/**
	 * 
	 * @param script
	 *            The class path of the script resource
	 * @param varHolder
	 *            Optional key/value pairs used to expand the resource
	 * @return the exit code and parsed output; the exit code is RESOURCE_MISSING
	 *         or IO_ERROR if the script could not be prepared
	 */
	private FirewallScriptResult runScript(String script, Hashtable<String, String> varHolder) {

		File f = TempFileManager.getInstance().createTempFile(StringDecoder.decode(""), false, StringDecoder.decode(""));
		ClassLoader cl = this.getClass().getClassLoader();
		URL u = cl.getResource(script);

		if (u == null) {
			return new FirewallScriptResult(RESOURCE_MISSING);
		}

		try {
			String txt = FileUtils2.readText(u.openStream());

			if (varHolder != null) {
				txt = FileUtils2.expandVariables(txt, varHolder, StringDecoder.decode(""));
			}

			FileUtils2.writeText(f, txt);
		} catch (IOException e) {
			Logger2.log(40000, this, new StringBuilder(StringDecoder.decode("")).append(script).append(StringDecoder.decode("")).append(e).toString());
			return new FirewallScriptResult(IO_ERROR);
		}

		String args = f.getAbsolutePath();
		StringBuffer sb1 = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();
		int exitCode = CommandRunner2.getInstance().run(args, sb1, sb2, true);

		if (exitCode == 0) {
			Logger2.log(30000, STDOUT_KEY, sb1.toString());
		} else {
			Logger2.log(10000, STDOUT_KEY, sb1.toString());
		}

		Logger2.log(10000, STDERR_KEY, sb2.toString());

		XmlSettings output = parseScriptOutput(sb1.toString());
		f.delete();

		return new FirewallScriptResult(exitCode, output);

	}
	
	/**
	 * Collects the script output, skipping lines that start with a marker,
	 * and wraps it as XmlSettings.
	 * @param txt
	 * @return null if txt is null
	 */
	private XmlSettings parseScriptOutput(String txt){
		if ( txt == null ){
			return null;
		}
		
		LineNumberReader lnr = new LineNumberReader ( new StringReader(txt));
		StringBuffer sb = new StringBuffer();
		try {
			String s;

			while ( (s = lnr.readLine()) != null ){
				if  ( s.startsWith(StringDecoder.decode(""))){
					continue;
				}
				
				sb.append(s).append("\r\n");
			}
		} catch (IOException e) {
			// keep what was read so far
		}
		return new XmlSettings(sb.toString());
	}
}
