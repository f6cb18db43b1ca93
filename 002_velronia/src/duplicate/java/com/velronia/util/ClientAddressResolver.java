package com.velronia.util;

import javax.servlet.http.HttpServletRequest;

import com.velronia.perflog.PerfLog;

import unnamed.StringDecoder;

/**
 * Determine the client's IP address.
 */
public class ClientAddressResolver {

	private static final String LOG_TAG = "com.velronia.w.i.Ra";

	/**
	 * Identifies the IP address from which the original request came. 
	 * A header named by a system property is used when a second system property
	 * matches and the header value is valid; otherwise the remote address is returned.
	 */
	public static String getClientAddress(HttpServletRequest request) {
		try {
			String headerName = System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
			String headerValue = request.getHeader(headerName);
			String clientAddr;
			if (headerValue != null && System.getProperty(StringDecoder.decode(""), "false").equalsIgnoreCase(StringDecoder.decode(""))){
				clientAddr = FileUtils2.cleanHeader(headerValue, true);
				if (!FileUtils2.isValid(clientAddr, true))
					PerfLog.logAt(20000, LOG_TAG, new StringBuilder(StringDecoder.decode("")).append(clientAddr).toString());
				else
					return clientAddr;
			} 
		} catch (Throwable t){
			PerfLog.logAt(40000, LOG_TAG, new StringBuilder(StringDecoder.decode("")).append(t.getMessage()).toString());
		}
		return request.getRemoteAddr();
	}
}
