/*
 * Sends a file's bytes to a host and port through SocketChecker, labelled with the file name, and
 * turns the reply into a ScanResult. Host and port come from the direct constructor or from an XML
 * settings node. writeXml stores them back under the same keys, so a written config reads back
 * with the same host and port. Failures from reading the file through to the socket call become a
 * message on the returned result instead of a thrown exception.
 */
package com.velronia.wefmanager.antivirus;

import com.velronia.lookup.LicenseWriter;
import com.velronia.lookup.XmlSettings;
import com.velronia.util.FileUtils2;
import com.velronia.util.SocketChecker;
import com.velronia.errors.AppException;
import com.velronia.errors.ConfigException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.velronia.wefmanager.scanner.ScanProviderBase;
import com.velronia.wefmanager.scanner.ScanResult;

import unnamed.StringDecoder;

public class ClamAvScanner extends ScanProviderBase implements Scanner2{
	
	private static final String HOST_NAME_KEY = "hostName";
	private String host;
	
	private static final String PORT_KEY = "port";
	private int port;
	
	@Override
	public int getType() {
		// Type code 1; ScannerTest fetches this scanner with getProviderByType(1).
		return 1;
	}
	
	public void setPort(int port) {
		this.port = port;
	}

	public String getHost() {
		return host;
	}
	
	/**
	 * Sets a fixed name but not enabled, and scan returns null while enabled is false.
	 */
	public ClamAvScanner( String host, int port) {
		this.name = "ClamAv";
		this.host = host;
		this.port = port;
	}
	
	public void setHost(String host) {
		this.host = host;
	}
	
	@Override
	public ScanResult scan( File file) {
		
		// A disabled scanner returns null rather than an empty result, so callers must check for
		// null.
		if( !this.enabled) {
			return null;
		}
		
		ScanResult result = new ScanResult();
		
		SocketChecker checker = new SocketChecker( this.host, this.port);
		
		try {
			byte[] bytes = FileUtils2.readBytes( file);
			StringBuffer response = new StringBuffer();
			// If the request fails, the result comes back with infected false and no message.
			if( !checker.sendRequestWithLabel( bytes, response, file.getName())) {
				return result;
			}
			String s = response.toString();
			// When the lower-cased reply starts with the decoded prefix, its first seven
			// characters are dropped and the rest becomes the output.
			if( s.toLowerCase().startsWith( StringDecoder.decode( ""))) {
				s = s.substring( 7);
			}
			
			// Once the request succeeds, the result is marked infected whatever text the reply
			// holds.
			result.setInfected( true);
			result.setFile( file);
			result.setOutput( s);
			return result;
		}catch( FileNotFoundException e) {
			result.setMessage( new StringBuilder( StringDecoder.decode( "")).append( file).toString());
			return result;
		} catch (IOException e) {
			result.setMessage( new StringBuilder( StringDecoder.decode( "")).append( file).append( StringDecoder.decode( "")).append( e.getMessage()).toString());
			return result;
		}catch( AppException e) {
			result.setMessage( e.getMessage());
			return result;
		}catch( Throwable e) {
			result.setMessage( new StringBuilder( StringDecoder.decode( "")).append( e.getClass().getName()).append( StringDecoder.decode( "")).append( e.getMessage()).toString());
			return result;
		}
	}

	public ClamAvScanner( String node, String name, boolean enabled) throws ConfigException {
		XmlSettings settings = new XmlSettings( node);
		if( !settings.isLoaded()) {
			throw new ConfigException( StringDecoder.decode( ""));
		}
		this.host = settings.getValue( HOST_NAME_KEY);
		// Port falls back to 3310, passed as the second argument to parseInt.
		this.port = FileUtils2.parseInt( settings.getValue( PORT_KEY), 3310);
		this.name = name;
		this.enabled = enabled;
	}
	
	@Override
	public void writeXml( Document doc, Element root, String keyName) {
		LicenseWriter xwriter = new LicenseWriter( doc, root, keyName);
		xwriter.addValue( HOST_NAME_KEY, this.host);
		xwriter.addValue( PORT_KEY, new StringBuilder().append( this.port).toString());
	}

	public int getPort() {
		return port;
	}
}
