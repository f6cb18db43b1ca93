package com.velronia.mail.session;

import com.velronia.util.FileUtils2;
import unnamed.StringDecoder;

import java.util.List;

/**
 * A handler that prints messages to the screen and saves them to a file
 */
public class ConsoleHandler implements BaseHandler {

	@Override
	public String sendMessage( String from, String sender, String rcpt, List<String> rcpt2, String subject, byte[] message ) {
		System.out.println( StringDecoder.decode( "" ) + sender + 
				StringDecoder.decode( "" ) + rcpt + 
				StringDecoder.decode( "" ) + subject );
		System.out.println( new String( message ) );
		FileUtils2.saveBytes( StringDecoder.decode( "" ), message );
		return "";
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void error( String line ) {
		System.err.println( line );
	}

	@Override
	public boolean isSecure() {
		return false;
	}

	@Override
	public boolean isAllowed( String from, String secret ) {
		if( from!=null && from.equalsIgnoreCase( StringDecoder.decode( "" ) ) ) {
			return true;
		}
		return false;
	}

	@Override
	public String handleRequest( String tokenizeString, String whole, String rhostadd ) {
		return null;
	}

}
