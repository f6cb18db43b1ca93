/*
 * Wraps the platform's default X509 trust manager so that each client or server certificate check
 * first records the presented chain and auth type into a ChainInfo and then delegates the
 * verification. The chain is recorded before delegating, so it is kept even when the delegate
 * rejects it. The same ChainInfo is overwritten on every check, so getChainInfo reflects only the
 * most recent client and server checks. Without a default trust manager, both checks throw
 * CertificateException and no issuers are accepted.
 */
package com.velronia.smtp.tls;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Captures TLS client server certificate chain to be used for reporting 
 * 
 * 
 *
 */
public class CapturingTrustManager implements X509TrustManager {
	
	private ChainInfo chainInfo = new ChainInfo();
	
	/**
	 * Loaded once per instance when it is created. It stays null when the platform yields no X509
	 * trust manager or the factory fails.
	 */
	private final X509TrustManager defaultTrustManager = loadDefaultTrustManager();
	
	private static X509TrustManager loadDefaultTrustManager() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory fall back to the platform's default trust store.
			tmf.init((KeyStore) null);
			// The first X509TrustManager the factory offers is used, and any others are ignored.
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			// no platform trust manager available
		}
		return null;
	}
	
	private X509TrustManager requireDefaultTrustManager() throws CertificateException {
		if (defaultTrustManager == null) {
			throw new CertificateException("No default trust manager available");
		}
		return defaultTrustManager;
	}
	
	
	/**
	 * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[], java.lang.String)
	 */
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (chainInfo!=null){
			chainInfo.clientChain = chain;
			chainInfo.clientAuthType = authType;
		}		
		requireDefaultTrustManager().checkClientTrusted(chain, authType);
	}
	
	/**
	 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
	 */
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		if (defaultTrustManager == null) {
			// Returns an empty array rather than null when there is no delegate, so callers can
			// still iterate the result.
			return new X509Certificate[0];
		}
		return defaultTrustManager.getAcceptedIssuers();
	}
	
	/**
	 * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[], java.lang.String)
	 */
	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (chainInfo!=null){
			chainInfo.serverAuthType = authType;
			chainInfo.serverChain = chain;
		}
		requireDefaultTrustManager().checkServerTrusted(chain, authType);
	}
	
	public ChainInfo getChainInfo(){
		return chainInfo;
	}
}
