/*
 * Checks a file against an ICAP server by streaming it as a REQMOD request to the configured
 * service, then reads the outcome from how that call ends. A normal return means the server passed
 * the content. A ContentBlockedException means it blocked the content, and the header values that
 * exception carries become the scan output. One constructor reads host, port and service name from
 * an XML node, and writeXml writes them back under the same keys.
 */
package com.velronia.wefmanager.antivirus;

import com.velronia.core.log.Logger2;
import com.velronia.icapclient.ICAPClient;
import com.velronia.icapclient.ICAPClientFactory;
import com.velronia.icapclient.dto.ICAPHeaderInformation;
import com.velronia.icapclient.dto.ICAPMode;
import com.velronia.icapclient.dto.ICAPResource;
import com.velronia.icapclient.exception.ContentBlockedException;
import com.velronia.lookup.LicenseWriter;
import com.velronia.lookup.XmlSettings;
import com.velronia.util.FileUtils2;
import com.velronia.errors.ConfigException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.velronia.wefmanager.scanner.ScanProviderBase;
import com.velronia.wefmanager.scanner.ScanResult;

import unnamed.StringDecoder;

public class IcapScanner extends ScanProviderBase implements Scanner2{
	
	private static final String SERVER_HOST_KEY = "serverHost";
	String host;
	
	private static final String SERVER_PORT_KEY = "serverPort";
	int port;
	
	private static final String SERVICE_NAME_KEY = "serviceName";
	String serviceName;

	@Override
	public int getType() {
		// Type code 2.
		return 2;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public IcapScanner( String serviceName, String host, int port) {
		this.name = "ICAP Server";
		this.host = host;
		this.serviceName = serviceName;
		
		this.port = port;
	}

	@Override
	public void writeXml( Document doc, Element root, String keyName) {
		LicenseWriter xwriter = new LicenseWriter( doc, root, keyName);
		xwriter.addValue( SERVICE_NAME_KEY, serviceName);
		xwriter.addValue( SERVER_HOST_KEY, host);
		xwriter.addValue( SERVER_PORT_KEY, new StringBuilder().append( port).toString());
		
	}

	@Override
	public ScanResult scan( File file) {
		ScanResult result = new ScanResult();
		
		// serviceName is trimmed here, so it must be non-null before scan is called.
		ICAPClient connection = ICAPClientFactory.getInstance().getICAPClient( host, port, serviceName.trim());
		
		InputStream is = null;
		try {
			is = new FileInputStream( file);
			// The file length goes along with the stream so the resource carries its size.
			ICAPResource resource = new ICAPResource( file.getName(), is, file.length());
		
			connection.validateResource( ICAPMode.REQMOD, resource);
			// If we reach this point, then the file actually came back; so it is ok.
			result.setInfected( false);
			
		} catch (IOException e) {
			result.setMessage( new StringBuilder( StringDecoder.decode( "")).append( e.getMessage()).toString());
			// Returning here still runs the finally block, so the stream is closed.
			return result;
			
		} catch ( ContentBlockedException iacbe) {
			// The server blocked the content; collect the reasons it reported
			ICAPHeaderInformation header = iacbe.getICAPHeaderInformation();
			List<String> preHttpLines = header.getHeaderValues( StringDecoder.decode( ""));
			List<String> headerLines = header.getHeaderValues( StringDecoder.decode( ""));
			
			StringBuffer msg = new StringBuffer();
			// headerLines are appended before preHttpLines, each value followed by a separator; a
			// null list is skipped.
			if( headerLines != null) {
				for( String s: headerLines) {
					msg.append( s).append( StringDecoder.decode( ""));
				}
			}
			if( preHttpLines != null) {
				for( String s: preHttpLines) {
					msg.append( s).append( StringDecoder.decode( ""));
				}
			}
			
			// When neither header held any values, the exception's own message becomes the output.
			if( msg.length() == 0) {
				result.setOutput( iacbe.getMessage());
			}else {
				result.setOutput( msg.toString());
			}
			result.setInfected( true);
			
		} finally {
			// Attempt to free resources
			if( is != null) {
				try {
					// A failed close is logged with code 30000 and does not change the result.
					is.close();
				} catch (IOException e) {
					Logger2.log( 30000, this, new StringBuilder( StringDecoder.decode( "")).append( e.getMessage()).toString());
				}
			}
		}
		
		return result;
	
	}

	public IcapScanner( String node, String name, boolean enabled) throws ConfigException {
		XmlSettings settings = new XmlSettings( node);
		if( !settings.isLoaded()) {
			throw new ConfigException( StringDecoder.decode( ""));
		}
		this.serviceName = settings.getValue( SERVICE_NAME_KEY);
		this.host = settings.getValue( SERVER_HOST_KEY);
		// Port falls back to 0, passed as the second argument to parseInt.
		this.port = FileUtils2.parseInt( settings.getValue( SERVER_PORT_KEY), 0);
		this.name = name;
		this.enabled = enabled;
	}
	
	public String getServiceName() {
		return this.serviceName;
	}
}
