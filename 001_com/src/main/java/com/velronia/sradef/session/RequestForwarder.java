package com.velronia.sradef.session;

import com.velronia.core.log.Logger2;

import javax.servlet.http.HttpServletRequest;

/**
 * Notes each request that a servlet is about to forward in the debug log.
 */
public class RequestForwarder {

	private static RequestForwarder instance = null;

	public static synchronized RequestForwarder getInstance() {
		if (instance == null) {
			instance = new RequestForwarder();
		}
		return instance;
	}

	private RequestForwarder() {
	}

	public void forwardRequest(HttpServletRequest request) {
		if (Logger2.isEnabled(this)) {
			Logger2.log(10000, this, request.getRemoteAddr() + ' ' + request.getMethod() + ' ' + request.getRequestURI());
		}
	}
}
