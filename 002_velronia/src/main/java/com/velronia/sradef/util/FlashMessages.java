package com.velronia.sradef.util;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

public class FlashMessages {
	public static void setFlashMessage(HttpServletRequest request, String message) {
		
		// store the message on the request for the page to display
		request.setAttribute(StringDecoder.decode(""), message);
		
		// next set the message type flag
		request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
	}
}
