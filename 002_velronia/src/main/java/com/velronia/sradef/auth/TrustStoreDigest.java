/*
 * Builds, once per process, a text fingerprint of the trust store named by system properties. It
 * loads the key store, hashes each certificate's encoded public key, Base64-encodes each hash
 * between marker strings, and appends the value 86400. getDigest caches the result in the shared
 * instance. loaded is set before any work, so a missing file, a load failure or a later exception
 * makes that call and every later call return null, with no retry.
 */
package com.velronia.sradef.auth;

import com.velronia.util.Base64Files;
import com.velronia.perflog.PerfLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Enumeration;

import unnamed.StringDecoder;

public class TrustStoreDigest {

	private boolean	loaded	= false;
	private String	digest	= null;
	
	private static TrustStoreDigest instance = null;
	
	private TrustStoreDigest() {
		
	}
	
	public String getDigest() {
		
		if ( loaded ) return digest;
		
		// Try only once!
		loaded	= true;
		
		String ksPath = System.getProperty( StringDecoder.decode("") );
		// The store type falls back to the default given as the second argument; the password
		// defaults to empty, so only a missing path property returns null early.
		String ksType = System.getProperty( StringDecoder.decode("") , StringDecoder.decode("") );
		String ksPass = System.getProperty( StringDecoder.decode("") , "" );
		
		if ( ksPath == null || ksPass == null ) return null;
		
		File ksFile = new File( ksPath );
		if ( ! ksFile.exists() ) return null;
		
		try {
			KeyStore ks = KeyStore.getInstance( ksType );
			
			InputStream is = new FileInputStream( ksFile );
			try {
				ks.load( is, ksPass.toCharArray() );
			} catch ( Exception e ) {
				// Perhaps password is is wrong?
				PerfLog.logAt(30000, this, StringDecoder.decode("")+e.getMessage() );
				return null;
			} finally {
				// Closes the stream in finally whether the load succeeded or failed.
				is.close();
			}
			
			// Let's now calculate the thumb print of the certificate
			Enumeration<String> aliases = ks.aliases();
			// Collects one marked, Base64-encoded public-key hash per alias, in the order the key
			// store lists its aliases.
			StringBuffer buff = new StringBuffer();
			while( aliases.hasMoreElements() ) {
				
				// Get the public key
				String alias = aliases.nextElement();
				Certificate cert = ks.getCertificate( alias );
				
				MessageDigest digest = MessageDigest.getInstance("");
				byte[] messageDigest = digest.digest(cert.getPublicKey().getEncoded());
				
				// Save the thumb print.
				buff.append( StringDecoder.decode("") ).append( new String( Base64Files.encode( messageDigest ) ) ).append( StringDecoder.decode("") );
			}
			
			// Freshness?
			buff.append( StringDecoder.decode("") + 86400 );
			
			// Save the digest
			this.digest	= buff.toString();
			
		}catch( Exception e ){
			// Could not read the truststore.
			PerfLog.logAt(40000, this, StringDecoder.decode("")+e.getMessage() );
		}
		
		return digest;
	}


	
	public static TrustStoreDigest getInstance() {
		if ( instance == null ) {
			instance = new TrustStoreDigest();
		}
		return instance;
	}
}
