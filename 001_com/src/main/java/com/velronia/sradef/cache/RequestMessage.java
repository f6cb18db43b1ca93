package com.velronia.sradef.cache;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

/**
 * Stores a message in the request attributes
 */
public class RequestMessage {
	
	/**
	 * Records the parameter title in the HttpServletRequest
	 * 
	 * @param request HttpServletRequest
	 * @param title String
	 */
	public static void setRequestMessage(HttpServletRequest request, String title) {
		request.setAttribute(StringDecoder.decode(""), title);
		request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
	}		
	

}
