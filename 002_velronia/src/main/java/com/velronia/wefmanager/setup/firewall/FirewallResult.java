/*
 * Pairs a script's numeric exit code with the properties parsed from its output. Both constructors
 * set the code, and the message stays null when only a code is given.
 */
package com.velronia.wefmanager.setup.firewall;

import com.velronia.codes.PropertiesReader;

public class FirewallResult {

	private int code;
	private PropertiesReader message = null;
	
	public PropertiesReader getMessage() {
		return message;
	}
	public void setMessage(PropertiesReader message) {
		this.message = message;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	
	
	@Override
	public String toString() {
		// With no parsed output, a fixed text is returned so toText is never called on null.
		if( message == null ) return unnamed.StringDecoder.decode( "");
		return message.toText();
	}
		
		
	public FirewallResult( int returnCode, PropertiesReader message ) {
		this.code = returnCode;
		this.message = message;
	}
	public FirewallResult( int returnCode ) {
		this.code = returnCode;
	}
	
}
