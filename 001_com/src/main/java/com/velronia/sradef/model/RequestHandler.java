/*
 * Callback contract: each implementation gets the servlet request, its event and a string value.
 */
package com.velronia.sradef.model;

import javax.servlet.http.HttpServletRequest;

public interface RequestHandler {
	
	public void handleRequest( HttpServletRequest request, RequestEvent ev, String value  );

	}
