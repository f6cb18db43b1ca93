/*
 * Holds the connection settings of one POP3 or IMAP account and turns them into the forms used to
 * connect. The full constructor gives paired fields the same value: address and host, user and
 * authentication user, password and stored password. The setters change only one field of each
 * pair. buildConnectionKey composes a string from protocol, encoded credentials, address and port.
 * toProperties builds a Properties set from the host, retry count, connection mode and security
 * mode.
 */
package com.velronia.mail.filter;

import static unnamed.StringCodec.decode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * ServerSettings contains information about server settings of a POP3 or IMAP
 * server. This includes name or IP address, port number, user name, password
 * etc.
 */

public class ServerSettings
{
	/**
	 * These are the values for protocolType. isValid accepts only these two, and
	 * buildConnectionKey treats any value other than IMAP as POP.
	 */
	final static public char PROTOCOL_POP = 'P', PROTOCOL_IMAP = 'I';
	/**
	 * These values are shared by connectionMode and securityMode; toProperties branches on both,
	 * but buildConnectionKey only on connectionMode.
	 */
	final static public int MODE_NONE = 0, MODE_STARTTLS = 1, MODE_SECURE = 2;

	private String serverAddress;
	/**
	 * hasRetries and toProperties read this host. serverAddress is read by isValid and
	 * buildConnectionKey, so the two differ once either is set on its own.
	 */
	private String serverHost;
	private int port;
	private String userName;
	private String authUser;
	private String password;
	private String storedPassword;
	private String folder;
	private String mailbox;
	private char protocolType;
	private int connectionMode;
	private int securityMode;
	private Properties extraProperties;
	private int retryCount;

	/**
	 * Both start false with the full constructor. Only the no-argument constructor sets active to
	 * true, and when enabled is true toProperties adds one entry.
	 */
	private boolean enabled, active;

	public ServerSettings( String serverAddress, int port, String mailbox, String username, String password, String folder, char protocolType, int retryCount, int connectionMode,
			int securityMode ) {
		this.serverAddress = serverAddress;
		this.serverHost = serverAddress;
		this.port = port;
		this.retryCount = retryCount;
		this.protocolType = protocolType;
		this.userName = username;
		this.authUser = username;
		this.password = password;
		this.storedPassword = password;
		this.connectionMode = connectionMode;
		this.folder = folder;
		this.securityMode = securityMode;
		this.mailbox = mailbox;
	}

	/**
	 * Requires a non-empty address, a positive port, protocol 'P' or 'I' (the values of
	 * PROTOCOL_POP and PROTOCOL_IMAP) and a non-empty user name and password.
	 */
	public boolean isValid() {
		if ( serverAddress == null || serverAddress.isEmpty() || port <= 0 || ( protocolType != 'P' && protocolType != 'I' ) || userName == null || userName.isEmpty() || password == null || password.isEmpty() ) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * True only with a non-empty serverHost and a retry count of at least one, so a count of zero
	 * or less means no retries.
	 */
	public boolean hasRetries() {
		return ( serverHost != null && !serverHost.isEmpty() && retryCount > 0 );
	}

	/**
	 * Leaves every other field at its default (null, 0 or the zero char), so isValid stays false
	 * until address, port, protocol, user and password are set.
	 */
	public ServerSettings() {
		active = true;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled( boolean enabled ) {
		this.enabled = enabled;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress( String serverAddress ) {
		this.serverAddress = serverAddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort( int port ) {
		this.port = port;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName( String userName ) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword( String password ) {
		this.password = password;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder( String folder ) {
		this.folder = folder;
	}

	public char getProtocolType() {
		return protocolType;
	}

	public void setProtocolType( char protocolType ) {
		this.protocolType = protocolType;
	}

	public int getConnectionMode() {
		return connectionMode;
	}

	public void setConnectionMode( int mode ) {
		connectionMode = mode;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive( boolean active ) {
		this.active = active;
	}

	/**
	 * The password goes into the returned key in URL-encoded form. The key therefore carries the
	 * credential and changes whenever the user, password, protocol, connection mode, address or
	 * port changes.
	 */
	public String buildConnectionKey() {

		String primaryKey = serverAddress + decode( "" ) + port;

		// Protocol prefix depends on the protocol type and whether the connection is secure
		String protocol;
		if ( protocolType == PROTOCOL_IMAP ) {
			protocol = "";
			// Only connectionMode selects the secure variant here; securityMode is not consulted.
			if ( connectionMode == MODE_SECURE ) {
				protocol = "";
			}
		} else {
			protocol = "";
			if ( connectionMode == MODE_SECURE ) {
				protocol = "";
			}
		}

		String pswrd;
		String usrName;
		// Encoding turns reserved characters in the credentials into %XX escapes. isValid rejects
		// the null values, which URLEncoder does not accept.
		try {
			pswrd = URLEncoder.encode( this.password, "" );
			usrName = URLEncoder.encode( userName, "" );
		} catch ( UnsupportedEncodingException uee ) {
			// Fall back to the raw values
			pswrd = password;
			usrName = userName;
		}

		return protocol + decode( "" ) + usrName + decode( "" ) + pswrd + decode( "" ) + primaryKey;
	}

	public String getMailbox() {
		return mailbox;
	}

	public void setMailbox( String mailbox ) {
		this.mailbox = mailbox;
	}

	public int getSecurityMode() {
		return securityMode;
	}

	public void setSecurityMode( int securityMode ) {
		this.securityMode = securityMode;
	}

	/**
	 * Each protocol-specific key joins a fixed prefix, the protocol chosen from securityMode and a
	 * suffix. One Properties object therefore addresses a single protocol name.
	 */
	public Properties toProperties() {
		Properties properties = new Properties();

		String protocol = "";
		if ( securityMode == MODE_SECURE ) {
			protocol = "";
		}

		properties.put( decode( "" ) + protocol + decode( "" ), serverHost );
		// The retry count is stored as text, so 3 becomes "3".
		properties.put( decode( "" ) + protocol + decode( "" ), "" + retryCount );

		properties.put( decode( "" ) + protocol + decode( "" ), decode( "" ) );
		properties.put( decode( "" ) + protocol + decode( "" ), decode( "" ) );

		// Exactly one of the three branches runs, chosen by connectionMode. Any value other than
		// MODE_SECURE or MODE_STARTTLS, including an unknown one, takes the last branch.
		if ( connectionMode == MODE_SECURE ) {
			properties.put( decode( "" ), decode( "" ) );
			properties.put( decode( "" ), decode( "" ) );
			properties.put( decode( "" ), decode( "" ) );

			properties.put( decode( "" ), decode( "" ) );
			properties.put( decode( "" ), decode( "" ) );
			properties.put( decode( "" ), "" );

			properties.put( decode( "" ), decode( "" ) );
			properties.put( decode( "" ), "" );
			properties.put( decode( "" ), decode( "" ) );

		} else if ( connectionMode == MODE_STARTTLS ) {
			properties.put( decode( "" ), "" );
			properties.put( decode( "" ), decode( "" ) );

			properties.put( decode( "" ), "" );
			properties.put( decode( "" ), decode( "" ) );
			properties.put( decode( "" ), decode( "" ) );

			properties.put( decode( "" ), decode( "" ) );

		} else {
			properties.put( decode( "" ), decode( "" ) );
			properties.put( decode( "" ), decode( "" ) );

			properties.put( decode( "" ), decode( "" ) );
			properties.put( decode( "" ), decode( "" ) );

			properties.put( decode( "" ), decode( "" ) );
		}

		// These additions depend on securityMode, not connectionMode. Part of them is added only
		// when a system property, read with a default, matches a set value, ignoring case.
		if ( securityMode == MODE_STARTTLS ) {
			String skippable = System.getProperty( decode( "" ), decode( "" ) );
			if ( skippable.equalsIgnoreCase( decode( "" ) ) ) {
				properties.put( decode( "" ), "" );
				properties.put( decode( "" ), decode( "" ) );
			}
			properties.put( decode( "" ) + protocol + decode( "" ), decode( "" ) );
		}

		// The local host name from a system property is added only when the property is set and
		// non-empty.
		String localHost = System.getProperty( decode( "" ) );
		if ( localHost != null && localHost.length() > 0 ) {
			properties.put( decode( "" ) + protocol + decode( "" ), localHost );
		}

		if ( enabled == true ) {
			properties.put( decode( "" ) + protocol + decode( "" ), decode( "" ) );
		}

		// Extra properties are copied last, so any key they share with an entry above replaces
		// that entry.
		if ( extraProperties != null && extraProperties.size() > 0 ) {
			properties.putAll( extraProperties );
		}

		return properties;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount( int retryCount ) {
		this.retryCount = retryCount;
	}

	public String getServerHost() {
		return serverHost;
	}

	public void setServerHost( String serverHost ) {
		this.serverHost = serverHost;
	}

	public String getAuthUser() {
		return authUser;
	}

	public void setAuthUser( String authUser ) {
		this.authUser = authUser;
	}

	public String getStoredPassword() {
		return storedPassword;
	}

	/**
	 * Sets only storedPassword; password, which isValid and buildConnectionKey read, stays
	 * unchanged.
	 */
	public void setStoredPassword( String clearPassword ) {
		this.storedPassword = clearPassword;
	}

	public Properties getExtraProperties() {
		return extraProperties;
	}

	public void setExtraProperties( Properties extraProperties ) {
		this.extraProperties = extraProperties;
	}
}
