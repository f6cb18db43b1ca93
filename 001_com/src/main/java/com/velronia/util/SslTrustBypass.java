package com.velronia.util;

import com.velronia.core.log.Logger2;

import unnamed.StringDecoder;

import java.io.File;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SslTrustBypass {
	
	
	private static void installTrustAllManager() {
		
		TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
			public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
				Logger2.log(10000, this, StringDecoder.decode(""));
			}

			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}

			public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
				Logger2.log(10000, this, StringDecoder.decode(""));
			}
		}};

		SSLContext sc;
		try {
			sc = SSLContext.getInstance("SSL");
			sc.init(null, trustAllCerts, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			System.out.println( e.getMessage() );
		}
	}
	

	/**
	 *  Disables certificate and host name checks for https connections, unless a system property
	 *  or the trigger file says otherwise.
	 */
	public void disableSslVerification(File file) {
		
		if ( System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equalsIgnoreCase("") == true ) {
			return;
		}
		
		if ( System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equalsIgnoreCase("") == true ) {
			return;
		}
		
		// Check for trigger
		
		if ( file == null ) {
			File trigger = new File(System.getProperty(StringDecoder.decode("")), StringDecoder.decode(""));
			if ( trigger.exists() ) {
				return;
			}
		}
		else if ( file.exists() == true ) {
			return;
		}
		
		
		try {
			// Create a trust manager that does not validate certificate chains
			installTrustAllManager();

			// Create all-trusting host name verifier
			HostnameVerifier allHostsValid = new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			};

			// Install the all-trusting host verifier
			HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
			
			System.setProperty(StringDecoder.decode(""), StringDecoder.decode(""));
		}
		catch ( Throwable e ) {
			Logger2.log(40000, this,StringDecoder.decode("") + e.getMessage());
		}

	}

}
