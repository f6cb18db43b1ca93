/*
 * Lists the protocols the default SSLContext supports and joins a chosen subset into one string.
 * getSupportedProtocols falls back to a fixed four-name array when the default context cannot be
 * created. joinSupportedProtocols keeps only names matching one of three values, ignoring case, in
 * the order they were returned.
 */
package com.velronia.util;

import com.velronia.core.log.Logger2;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import unnamed.StringDecoder;

/**
 * Lists supported protocols
 */
public class ProtocolLister {

	public String joinSupportedProtocols() {
		StringBuffer sb = new StringBuffer();
		String[] p = getSupportedProtocols();
		for (String pro : p) {
			if (pro.equalsIgnoreCase(StringDecoder.decode(""))
					|| pro.equalsIgnoreCase(StringDecoder.decode(""))
					|| pro.equalsIgnoreCase(StringDecoder.decode(""))) {
				// The separator goes only before the second and later matches, so the result has
				// no leading or trailing separator.
				if (sb.length() > 0)
					sb.append(StringDecoder.decode(""));
				sb.append(pro);
			}
		}

		return sb.toString();
	}

	public String[] getSupportedProtocols() {
		try {
			SSLContext context = SSLContext.getDefault();
			SSLParameters sslparams = context.getSupportedSSLParameters();
			return sslparams.getProtocols();
		} catch (NoSuchAlgorithmException e1) {
			Logger2.log(40000, this, StringDecoder.decode("") + e1.getMessage()); //$NON-NLS-1$
		}

		return new String[] { StringDecoder.decode(""), //$NON-NLS-1$
				StringDecoder.decode(""), //$NON-NLS-1$
				StringDecoder.decode(""), //$NON-NLS-1$
				StringDecoder.decode("") }; //$NON-NLS-1$
	}
}
