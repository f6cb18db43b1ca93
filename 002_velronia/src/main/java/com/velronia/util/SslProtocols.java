/*
 * Reads the protocol names supported by the JVM's default SSLContext and joins those matching any
 * of three decoded names, compared ignoring case, with a decoded separator.
 */
package com.velronia.util;

import com.velronia.perflog.PerfLog;
import unnamed.StringDecoder;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public class SslProtocols
{
	public SslProtocols()
	{
	}

	public String[] getSupportedProtocols()
	{
		try
		{
			SSLContext context = SSLContext.getDefault();
			return context.getSupportedSSLParameters().getProtocols();
		}
		catch (NoSuchAlgorithmException e)
		{
			PerfLog.logAt( 40000, this, StringDecoder.decode("") + e.getMessage());
			// When no default context is available, four fixed decoded names stand in for the real
			// list.
			return new String[]{ StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")};
		}
	}

	public String getSecureProtocolList()
	{
		StringBuffer buf = new StringBuffer();
		for ( String s: getSupportedProtocols())
		{
			// keep only the listed protocols
			if ( s.equalsIgnoreCase( StringDecoder.decode("")) || 
					s.equalsIgnoreCase( StringDecoder.decode("")) ||
					s.equalsIgnoreCase( StringDecoder.decode("")))
			{
				// The separator goes only between entries, and input order is kept; no match gives
				// an empty string.
				if ( buf.length() > 0)
					buf.append( StringDecoder.decode(""));
				buf.append( s);
			}
		}
		return buf.toString();
	}
}
