/*
 * Holds OAuth client settings in a lazily created singleton that reads them from an XML file when
 * first built. The file sits in the directory given by ServerSettings, so building this object
 * also creates that singleton. Setters only change memory; saveConfig writes all four values back
 * to the same file.
 */
package com.velronia.sradef.model;

import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.lookup.LicenseWriter;
import com.velronia.lookup.XmlSettings;

import java.io.File;
import java.io.IOException;

import unnamed.StringDecoder;

public class OAuthConfig {

	private String clientId;
	private static final String SERVER_URL_KEY = "OAuthServerUrl" ;
	private static final String CLIENT_ID_KEY = "ClientID" ;
	private static final String ENABLED_KEY = "Enabled" ;
	private static final String CLIENT_SECRET_KEY = "ClientSecret" ;
	
	private boolean enabled;
	
	
	private static OAuthConfig instance = null ;
	private String clientSecret;
	private String serverUrl;
	
	/*
	 * Initial state for enabled is false. Will be overridden by configuration when loaded successfully
	 */
	private void loadConfig( ) {
		
		File file = getConfigFile();
		// A missing file leaves serverUrl, clientId and clientSecret null, and enabled false.
		if( !file.exists() ) {
			enabled = false ;
			return ;
		}
		try {
			String xml = FileUtils2.readFile(file) ;
			XmlSettings settings = new XmlSettings(xml) ;
			
			serverUrl = settings.getValue( SERVER_URL_KEY  ) ;
			clientId  = settings.getValue( CLIENT_ID_KEY  ) ;
			clientSecret = settings.findValue( CLIENT_SECRET_KEY  ) ;
			// enabled is set last, so if reading fails at any earlier step it stays false while
			// values read before the failure are kept.
			enabled = settings.getValue( ENABLED_KEY  ).equalsIgnoreCase( StringDecoder.decode( "" )) ;
		} 
		catch (IOException e) {
			Logger2.log(40000, this, StringDecoder.decode( ""  ) + file + StringDecoder.decode( "" )) ;
		}

	}
	
	
	public void setClientSecret( String clientSecret ) {
		this.clientSecret = clientSecret ;
	}
	
	public void setServerUrl( String url ) {
		this.serverUrl = url ;
	}
	
	private OAuthConfig() {
		loadConfig() ;
	}
	
	File getConfigFile() {
		File file = new File ( ServerSettings.getInstance().getConfigFilePath(), StringDecoder.decode(""  )) ;
		return file ;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public static OAuthConfig getInstance() {
		if( instance == null ) {
			instance = new OAuthConfig() ;
		}
	return instance;
	}

	
	public void saveConfig( ) {
		LicenseWriter xml = new LicenseWriter(StringDecoder.decode( "" )) ;
		xml.setValue(SERVER_URL_KEY, serverUrl);
		xml.setText( CLIENT_ID_KEY, clientId);
		xml.setBoolean( ENABLED_KEY, enabled ) ;
		// A null secret is written as an empty string; the other values are passed to the writer
		// unchanged.
		xml.setSecretValue( CLIENT_SECRET_KEY , clientSecret == null ? "" : clientSecret ) ;
		xml.save( getConfigFile() ) ;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public String getClientId( ) {
		return clientId ;
	}
	
	
	public void setClientId( String clientId  ) {
		this.clientId  = clientId ;
	}
	
	
	public String getClientSecret( ) {
		return clientSecret ;
	}
}
