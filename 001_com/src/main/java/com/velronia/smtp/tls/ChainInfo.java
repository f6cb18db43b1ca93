/*
 * Holds the latest client and server certificate chains and auth types, which
 * CapturingTrustManager fills in through the package-private fields. Renders them as
 * CRLF-terminated lines for reporting.
 */
package com.velronia.smtp.tls;

import java.security.cert.X509Certificate;

import unnamed.StringDecoder;

/**
 * Captures client-server certificate chain
 * 
 */
public class ChainInfo {

	String serverAuthType, clientAuthType;
	X509Certificate[] serverChain, clientChain;
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString(){
		
		// Writes one line per certificate with the issuer DN, the expiry date and the subject DN.
		// Client lines come first, then server lines, then a line with the server chain length.
		// For example, a server chain of three certificates yields four server lines. A null
		// server chain yields a single fixed line instead.
		StringBuffer sb = new StringBuffer();
		
		if (clientChain!=null){
			
			sb.append(StringDecoder.decode(""));
			for (X509Certificate cert:clientChain){
				sb.append(
						new StringBuilder(StringDecoder.decode(""))
						.append(cert.getIssuerX500Principal().getName())
						.append(StringDecoder.decode(""))
						.append(cert.getNotAfter())
						.append(StringDecoder.decode(""))
						.append(cert.getSubjectX500Principal().getName())
						.toString()
				).append("\r\n");
			}
		}
		
		if (serverChain!=null){
			
			for (X509Certificate cert:serverChain){
				sb.append(
						new StringBuilder(StringDecoder.decode(""))
						.append(cert.getIssuerX500Principal().getName())
						.append(StringDecoder.decode(""))
						.append(cert.getNotAfter())
						.append(StringDecoder.decode(""))
						.append(cert.getSubjectX500Principal().getName())
						.toString()
				).append("\r\n");
			}			
			
			sb.append(new StringBuilder(StringDecoder.decode("")).append(serverChain.length)
			  .toString()).append("\r\n");
			
		}else{
			sb.append(StringDecoder.decode("")).append("\r\n");
		}
		
		return sb.toString();
	}
}
