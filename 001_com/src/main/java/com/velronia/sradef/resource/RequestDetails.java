/*
 * Captures a few request-derived values once, at construction. These are the client address, one
 * header as text, one session attribute, and the first segment of the given path, or a marker
 * explaining why there is none.
 */
package com.velronia.sradef.resource;

import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

public class RequestDetails {
	String clientAddress;
	String headerValue;
	String sessionValue;
	String firstSegment;
	String remoteAddress;
	
	public RequestDetails(final HttpServletRequest request, final String path) {
		this.clientAddress = ClientAddressResolver.getClientAddress(request);
		// Concatenating with the empty string turns a missing header into the text "null" rather
		// than a null reference.
		this.headerValue = "" + request.getHeader(StringDecoder.decode(""));
		// getSession() creates a session when none exists, so building this object can start one.
		this.sessionValue = (String) request.getSession().getAttribute("");
		// Each failure case stores a distinct marker in firstSegment. The other fields are already
		// set before it.
		if (path == null) {
			this.firstSegment = "ERROR_NO_PATH";
			return;
		}
		String segments[];
		if ((segments = FileUtils2.splitPath(path)) == null) {
			this.firstSegment = "ERROR_NO_PATH_NULL";
		} else if (segments.length == 0) {
			this.firstSegment = "ERROR_NO_PATH_ZERO";
		} else {		
			this.firstSegment = segments[0];
		}
	}	
}
