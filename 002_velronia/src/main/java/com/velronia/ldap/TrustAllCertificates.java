/*
 * Implements an X509TrustManager that hands every check to the JVM's default trust manager, built
 * from the default TrustManagerFactory algorithm and the default key store. Certificates are
 * therefore accepted or rejected as the platform default decides. A new delegate is built on each
 * call.
 */
package com.velronia.ldap;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllCertificates implements X509TrustManager {

	/**
	 * Returns the first X509TrustManager the factory offers; setup failures are rethrown as
	 * CertificateException, so a check fails instead of passing.
	 */
	private static X509TrustManager platformTrustManager() throws CertificateException {
		try {
			final TrustManagerFactory tmf = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
			tmf.init( (KeyStore) null );
			for ( TrustManager tm : tmf.getTrustManagers() ) {
				if ( tm instanceof X509TrustManager ) {
					return (X509TrustManager) tm;
				}
			}
		} catch ( GeneralSecurityException e ) {
			throw new CertificateException( e );
		}
		throw new CertificateException( "No X509TrustManager available" );
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platformTrustManager().checkClientTrusted( chain, authType );
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platformTrustManager().checkServerTrusted( chain, authType );
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		try {
			return platformTrustManager().getAcceptedIssuers();
		} catch ( CertificateException e ) {
			return new X509Certificate[] {};
		}
	}

}
