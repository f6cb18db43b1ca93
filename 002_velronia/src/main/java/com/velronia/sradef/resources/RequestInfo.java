/*
 * The constructor gathers everything from the request at once: the client address via
 * ClientAddressResolver, one header, one session attribute and the first segment of the given
 * path.
 */
package com.velronia.sradef.resources;

import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;

import javax.servlet.http.HttpServletRequest;

/**
 * Just a holder for the whereabouts of an incoming request.
 *
 */
public class RequestInfo {

	String firstSegment;
	String sessionValue;
	String header;
	String clientAddress;
	String pathInfo;
	
	public RequestInfo(HttpServletRequest rq, String path) {
		this.clientAddress = ClientAddressResolver.getClientAddress(rq);
		// String concatenation turns a missing header into the text "null" instead of leaving the
		// field null.
		this.header = "" + rq.getHeader(unnamed.A.j(""));
		// getSession() with no argument creates a session when the request has none.
		this.sessionValue = (String) rq.getSession().getAttribute("");
		if (path == null) {
			this.firstSegment = "ERROR_NO_PATH";
		}
		String[] pathSegments = FileUtils2.splitPath(path);		
		if (pathSegments == null) {
			this.firstSegment = "ERROR_NO_PATH_NULL";
		} else if (pathSegments.length == 0) {
			this.firstSegment = "ERROR_NO_PATH_ZERO";
		} else {
			this.firstSegment = pathSegments[0];
		}
	}
}
