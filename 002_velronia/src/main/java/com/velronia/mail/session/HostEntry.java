package com.velronia.mail.session;

import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import unnamed.StringDecoder;

/**
 * A host entry that can be parsed from and written to a single line of text.
 */
public class HostEntry {

	private boolean enabled;		// denotes if the entry was parsed correctly from its string input
	private boolean autoStart;
	private int port;
	private String host;
	private String secret; 
	private boolean hidden;
	private String name;
	private String id;
	private boolean verified;

	public void setName(String name) { this.name = name;}
	public String getName() { return name; }

	public String getSecret() { return secret; }

	public String getId() { return id;	}

	private boolean parseLine( final String line ) {

		Tokenizer tk = new Tokenizer( line, StringDecoder.decode( "" ), true );
		if( tk.countTokens() < 8 ) { return false; }

		id = tk.getToken(0);
		name = tk.getToken(1);
		port = Integer.parseInt( tk.getToken(2) );
		host = tk.getToken(3);
		secret = tk.getToken(4);
		if( secret.length() > 16 ) {
			secret = FileUtils2.truncate( secret, 16 );
		}
		autoStart = ( tk.getToken(5).equals( StringDecoder.decode( "" ) ) ? true : false );
		hidden = ( tk.getToken(6).equals( StringDecoder.decode( "" ) ) ? true : false );
		verified = ( tk.getToken(7).equals( StringDecoder.decode( "" ) ) ? true : false );
		return true;
	}

	public void setEnabled( boolean b) { enabled = b; }

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	public void setPort(int port) { this.port = port; }

	public boolean isAutoStart() { return autoStart;	}

	public int getPort() {
		return port;
	}

	/**
	 * Parse the line. The entry now has named values for port, secret, and so on.
	 * @param line
	 */
	public HostEntry( final String line ) { setEnabled( parseLine( line ) ); }

	public void setSecret(String string) { secret = string;	}

	public boolean isHidden() { return hidden; }

	public void setHidden(boolean hidden) { this.hidden = hidden; }

	// If this is true, then line can be parsed.
	public boolean isEnabled() {
		return enabled;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setId(String id) { this.id=id; }

	@Override
	public boolean equals( Object obj) {
		if( obj instanceof HostEntry ) {
			return id.equals( ((HostEntry)obj).id );
		} else {
			return false;
		}
	}

	public HostEntry() {
		// Create an empty Host Entry object
		setEnabled( false );
	}

	public String getHost() { return host; }

	public com.velronia.mail.filter.SettingsEntry toRecord() {
		com.velronia.mail.filter.SettingsEntry result = new com.velronia.mail.filter.SettingsEntry();

		result.setValue( this.secret );
		result.setScore( this.port );
		result.setName( this.name );
		result.setDomain( this.host );
		result.setFirstFlagEmpty( this.autoStart );
		result.setSecondFlagEmpty( this.hidden );
		result.setLoaded( true );
		
		return result;
	}

	@Override
	public String toString() {
		return
			id + StringDecoder.decode( "" ) + 
			name + StringDecoder.decode( "" ) + 
			port + StringDecoder.decode( "" ) + 
			host + StringDecoder.decode( "" ) + 
			FileUtils2.mask( secret, 16 ) + StringDecoder.decode( "" ) + 
			autoStart  + StringDecoder.decode( "" ) + 
			hidden + StringDecoder.decode( "" ) + verified;
	}

	public void setHost(String host) {
		this.host = host;
	}

}
