/*
 * Answers GreetingService calls; greet ignores its argument and always returns the same decoded
 * string.
 */
package com.velronia.ajaxfe.files;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.velronia.ajaxfe.client.GreetingService;

import unnamed.StringDecoder;

public class LegacyAjaxServlet extends RemoteServiceServlet implements
		GreetingService {

	@Override
	public String greet(String name) {
		return StringDecoder.decode("");
	}
}
