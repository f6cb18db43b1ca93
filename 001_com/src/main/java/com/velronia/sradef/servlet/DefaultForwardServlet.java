package com.velronia.sradef.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.StringDecoder;

/**
 * 
 * <b>Description</b>:
 * <p>
 * A {@link PathForwardServlet} with its own segment marker that marks each
 * request with an attribute before forwarding it.
 * 
**/
public class DefaultForwardServlet extends PathForwardServlet {

	@Override
	protected String getSegmentMarker() {
		return StringDecoder.decode("");
	}
	
	/**
	 * Marks the request and forwards it.
	 * @param request
	 * @param response
	 */
	@Override
	protected void forwardRequest (HttpServletRequest request, HttpServletResponse response) {
		
		// Mark the request before it is forwarded
		request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));

		super.forwardRequest (request, response);
	}

}
