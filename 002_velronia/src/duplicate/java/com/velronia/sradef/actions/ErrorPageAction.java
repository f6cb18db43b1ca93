/*
 * Stores a title and message given at construction, then when checkAccess runs it sets them and a
 * combined error string as request attributes and forwards to the generic error page.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.auth.BaseHandler;
import com.velronia.sradef.auth.LoginGateHandler;

public class ErrorPageAction extends BaseHandler {
	
	private String title = null;
	private String message = null;

	@Override
	public boolean checkAccess() {
        request.setAttribute(unnamed.A.j(""), title);
        request.setAttribute("message", message);
        request.setAttribute("errorMsg", unnamed.A.j("") + title + unnamed.A.j("") + message);
        forwardOrRedirect("/GenericError.jsp");
        return true;
	}
	
	public String getMessage() {
		return message;
	}
	
	/**
	 * Sets the login gate before storing the text, so the handler is ready before checkAccess
	 * reads title and message.
	 */
	public ErrorPageAction(LoginGateHandler gate, String title, String msg) {
		setLoginGate(gate);
		this.title = title;
		message = msg;
	}
}
